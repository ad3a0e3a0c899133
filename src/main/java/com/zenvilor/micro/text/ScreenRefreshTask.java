package com.zenvilor.micro.text;

import java.util.TimerTask;

/**
 * Closes the owner's active screen with a transition and clears it once the
 * timer has elapsed.
 */
class ScreenRefreshTask extends TimerTask {
	private final AppDisplay owner;
	
	ScreenRefreshTask(AppDisplay owner) {
		this.owner = owner;
	}
	
	public void run() {
		AppDisplay.getActiveScreen(owner).close();
		
		Transition wipe =
			new Transition(0, 0, -AppDisplay.getActiveScreen(owner).getHeight(), 0, 0, 0, AppDisplay.getActiveScreen(owner).getHeight(), 0, AppDisplay.getActiveScreen(owner).getHeight());
		
		AppDisplay.getActiveScreen(owner).startTransition(wipe);
		AppDisplay.setActiveScreen(owner, null);
	}
}
