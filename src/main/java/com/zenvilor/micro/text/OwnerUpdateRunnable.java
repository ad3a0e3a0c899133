package com.zenvilor.micro.text;

/**
 * Runs the update of the owner.
 */
class OwnerUpdateRunnable implements Runnable {
	private final AppDisplay owner;
	
	OwnerUpdateRunnable(AppDisplay owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.update();
	}
}
