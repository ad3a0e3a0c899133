/*
 * Runs once an image for one gallery row of an ImageListScreen has finished loading, and puts that
 * image in the row. If loading failed, it uses a fallback icon and caches that icon under the
 * request key.
 */
package com.zenvilor.micro.ui;

import javax.microedition.lcdui.Image;

class ListItemUpdater implements Runnable {

    private final Image image;
    private final Exception error;
    private final String key;
    private final Object data;
    private final ImageListScreen screen;

    ListItemUpdater(ImageListScreen screen, Image image, Exception error, String key, Object data) {
        this.screen = screen;
        this.image = image;
        this.error = error;
        this.key = key;
        this.data = data;
    }

    public void run() {
        Image img = image;
        if (error != null || image == null) {
            img = Icons.get(107);
            ImageListScreen.resourcesOf(screen).getImageCache().put(key, img);
        }
        Object[] pair = (Object[]) data;
        int index = ((Integer) pair[1]).intValue();
        // The update applies only if the screen's names object is still the one the request was
        // made for, so results for a replaced list are dropped.
        if (pair[0] == ImageListScreen.namesOf(screen)) {
            ImageListScreen.galleryOf(screen).set(index, ImageListScreen.galleryOf(screen).getString(index), img);
        }
    }
}
