package com.zenvilor.micro.text;

import java.util.TimerTask;

/**
 * While the owner is running, this timer queues the owner to run serially on its display.
 */
class SerialCallTask extends TimerTask {
	private final AppDisplay owner;
	
	SerialCallTask(AppDisplay owner) {
		this.owner = owner;
	}
	
	public void run() {
		if(AppDisplay.isRunning(owner)) {
			AppDisplay.getDisplay(owner).callSerially(owner); 
		}
	}
}
