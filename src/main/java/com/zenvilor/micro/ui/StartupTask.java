/*
 * Runs start-up work in a fixed order: it initializes the controller's image cache, syncs the RSS
 * service, then restores the display.
 */
package com.zenvilor.micro.ui;

class StartupTask implements Runnable {
    private final MainController controller;

    StartupTask(MainController controller) {
        this.controller = controller;
    }

    public void run() {
        MainController.getImageCacheOf(controller).init();
        MainController.getRssServiceOf(controller).sync();
        MainController.getDisplayOf(controller).restore();
    }
}
