package unnamed;

final class CleanupTask
implements Runnable {
    private final AppController owner;

    CleanupTask(AppController owner) {
        this.owner = owner;
    }

    /**
     * Clears the image cache and the RSS service, then cancels delayed screens.
     */
    public final void run() {
        AppController.imageCacheOf(this.owner).clear();
        AppController.rssServiceOf(this.owner).clear();
        AppController.screensOf(this.owner).cancelDelayed();
    }
}
