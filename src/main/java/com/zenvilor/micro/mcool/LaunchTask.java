/*
 * Runnable that creates the main controller for the launcher MIDlet, stores it through the
 * MIDlet's static setter, then starts it.
 */
package com.zenvilor.micro.mcool;

import com.zenvilor.micro.ui.MainController;

class LaunchTask implements Runnable {
    LaunchTask(LauncherMIDlet launcherMIDlet) {

        this.launcherMIDlet = launcherMIDlet;
    }

    private final LauncherMIDlet launcherMIDlet;

    public void run() {
        LauncherMIDlet.setMcoolApp(launcherMIDlet, new MainController(launcherMIDlet));
        // The controller is read back through the getter, so onStartApp runs on the instance just
        // stored.
        LauncherMIDlet.getMcoolApp(launcherMIDlet).onStartApp();

        // Only a hint to the VM to reclaim garbage left by startup.
        System.gc();
    }
}
