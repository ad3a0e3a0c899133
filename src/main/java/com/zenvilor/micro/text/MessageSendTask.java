package com.zenvilor.micro.text;

import java.util.TimerTask;

class MessageSendTask extends TimerTask {
	private final String message;
	private final AppDisplay owner;
	
	MessageSendTask(AppDisplay owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	
	public void run() {
		// put the message on the popup and show it
		AppDisplay.getMessagePopup(owner).setText(message);
		owner.show(AppDisplay.getMessagePopup(owner));
	}
}
