package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the coupon screens' images from the program's resources.
 */
public class ImageLoader {

    /**
     * The image at the resource path, or null when it cannot be read.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
