/*
 * Runnable that resizes a contact backup screen's list to its current number of contacts and
 * refreshes the screen, printing any exception.
 */
package com.zenvilor.micro.ui;

class RefreshTask implements Runnable {
    private final ContactBackupScreen screen;

    RefreshTask(ContactBackupScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            ContactBackupScreen.listOf(screen).setItemCount(ContactBackupScreen.contactsOf(screen).size());
            screen.refresh();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
