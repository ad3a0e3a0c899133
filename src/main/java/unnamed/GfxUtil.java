/*
 * Drawing helpers for MIDP Graphics: a colour gradient of horizontal lines across the clip width,
 * a nine-slice frame from one image region, two-pass nearest-neighbour scaling and a tile
 * repeater. Each works only on the Graphics or Image passed in and keeps no state between calls,
 * and drawNineSlice restores the caller's clip before returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil
{
    public static void drawGradient(final Graphics graphics, final int x1, final int y1, final int startColor, final int x2, final int y2, final int endColor) {
        int red = (startColor & 0xFF0000) >> 16;
        int green = (startColor & 0xFF00) >> 8;
        int blue = startColor & 0xFF;
        final int endRed = (endColor & 0xFF0000) >> 16;
        final int endGreen = (endColor & 0xFF00) >> 8;
        final int endBlue = endColor & 0xFF;
        final int clipWidth = graphics.getClipWidth();
        graphics.getClipHeight();
        final int clipX = graphics.getClipX();
        graphics.getClipY();
        // Only the distance between the two points counts, since every line runs horizontally
        // across the clip width from y1 downwards. Equal points give length 0, and the integer
        // divisions below then throw ArithmeticException.
        final int length = (int)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        Math.abs(x1 - x2);
        Math.abs(y1 - y2);
        // Integer steps are truncated, so the end colour is usually not reached. For example, red
        // 0 to 255 over a length of 100 gives a step of 2, and the last line is drawn with red
        // 198.
        final int stepRed = (endRed - red) / length;
        final int stepGreen = (endGreen - green) / length;
        final int stepBlue = (endBlue - blue) / length;
        for (int i = 0; i < length; ++i) {
            try {
                graphics.setColor(red, green, blue);
            }
            catch (IllegalArgumentException ex) {
                System.out.println(ex.getMessage());
            }
            graphics.drawLine(clipX, y1 + i, clipX + clipWidth, y1 + i);
            red += stepRed;
            green += stepGreen;
            blue += stepBlue;
        }
    }
    
    // Draws the corners as they are and stretches the edges and the centre to the target size.
    public static void drawNineSlice(final Graphics graphics, final Image image, final int srcX, final int srcY, final int srcWidth, final int srcHeight, final int cornerWidth, final int cornerHeight, final int x, final int y, final int width, final int height, final boolean fillCenter) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Drawing is limited to the target rectangle, which is filled with a fixed colour before
        // the slices are drawn over it.
        graphics.setClip(x, y, width, height);
        graphics.setColor(16711935);
        graphics.fillRect(x, y, width, height);
        graphics.drawRegion(image, srcX, srcY, cornerWidth, cornerHeight, 0, x, y, 0);
        graphics.drawRegion(image, srcX + srcWidth - cornerWidth, srcY, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y, 0);
        graphics.drawRegion(image, srcX, srcY + srcHeight - cornerHeight, cornerWidth, cornerHeight, 0, x, y + height - cornerHeight, 0);
        graphics.drawRegion(image, srcX + srcWidth - cornerWidth, srcY + srcHeight - cornerHeight, cornerWidth, cornerHeight, 0, x + width - cornerWidth, y + height - cornerHeight, 0);
        // The top and bottom edges repeat the single source column just right of the left corner,
        // once for every x between the corners.
        for (int i = cornerWidth; i < width - 1 * cornerWidth; ++i) {
            graphics.drawRegion(image, srcX + cornerWidth, srcY, 1, cornerHeight, 0, x + i, y, 0);
            graphics.drawRegion(image, srcX + cornerWidth, srcY + srcHeight - cornerHeight, 1, cornerHeight, 0, x + i, y + height - cornerHeight, 0);
        }
        // The left and right edges likewise repeat the single source row just below the top
        // corner, for every y between the corners.
        for (int j = cornerHeight; j < height - 1 * cornerHeight; ++j) {
            graphics.drawRegion(image, srcX, srcY + cornerHeight, cornerWidth, 1, 0, x, y + j, 0);
            graphics.drawRegion(image, srcX + srcWidth - cornerWidth, srcY + cornerHeight, cornerWidth, 1, 0, x + width - cornerWidth, y + j, 0);
        }
        if (fillCenter) {
            // The centre is a flat fill with the one pixel at the source's inner corner. If getRGB
            // fails, the array stays zero and the fill colour is 0.
            final int[] array = new int[1];
            try {
                image.getRGB(array, 0, 1, srcX + cornerWidth, srcY + cornerHeight, 1, 1);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            graphics.setColor(array[0]);
            graphics.fillRect(x + cornerWidth, y + cornerHeight, width - 2 * cornerWidth, height - 2 * cornerHeight);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    // Nearest-neighbour scaling, first by columns, then by rows (16.16 fixed point steps).
    public static Image scaleImage(final Image image, final int width, final int height, final boolean useRgb) {
        System.currentTimeMillis();
        final int srcWidth = image.getWidth();
        final int srcHeight = image.getHeight();
        Image columns = null;
        int[] line = null;
        int[] pixels = null;
        Graphics graphics = null;
        if (useRgb) {
            line = new int[srcHeight];
            pixels = new int[width * srcHeight];
        }
        else {
            columns = Image.createImage(width, srcHeight);
            graphics = columns.getGraphics();
        }
        // Steps are 16.16 fixed point, and posX starts at half a step so samples fall on pixel
        // centres. For example, width 20 from srcWidth 10 gives stepX 32768 and source columns
        // 0,0,1,1,2. A width of 0 divides by zero.
        final int stepX = (srcWidth << 16) / width;
        int posX = stepX / 2;
        for (int i = 0; i < width; ++i) {
            if (useRgb) {
                // The x argument reduces to posX >> 16. One source column of srcHeight pixels is
                // read with scanlength 1 and copied into column i of pixels.
                image.getRGB(line, 0, 1, i - (i - (posX >> 16)), 0, 1, srcHeight);
                for (int j = 0; j < srcHeight; ++j) {
                    pixels[j * width + i] = line[j];
                }
            }
            else {
                // The clip keeps only column i, and shifting the image left by i minus the source
                // column puts that column exactly there.
                graphics.setClip(i, 0, 1, srcHeight);
                graphics.drawImage(image, i - (posX >> 16), 0, 20);
            }
            posX += stepX;
        }
        Image result;
        if (useRgb) {
            // The first pass yields a width-by-srcHeight image that keeps alpha and is read back
            // row by row below.
            result = Image.createRGBImage(pixels, width, srcHeight, true);
            pixels = new int[width * height];
            line = new int[width];
        }
        else {
            result = Image.createImage(width, height);
            graphics = result.getGraphics();
        }
        final int stepY = (srcHeight << 16) / height;
        int posY = stepY / 2;
        for (int k = 0; k < height; ++k) {
            if (useRgb) {
                // Reads source row posY >> 16 of the column-scaled image into row k of pixels.
                result.getRGB(line, 0, width, 0, k - (k - (posY >> 16)), width, 1);
                for (int l = 0; l < width; ++l) {
                    pixels[k * width + l] = line[l];
                }
            }
            else {
                graphics.setClip(0, k, width, 1);
                graphics.drawImage(columns, 0, k - (posY >> 16), 20);
            }
            posY += stepY;
        }
        if (useRgb) {
            result = Image.createRGBImage(pixels, width, height, true);
        }
        System.currentTimeMillis();
        return result;
    }
    
    /**
     * Draws count copies edge to edge from (x, y), stepping by the image height when vertical and
     * otherwise by its width. Anchor 20 is TOP|LEFT, and a count of zero or less draws nothing.
     */
    public static void drawRepeated(final Graphics graphics, final Image image, int x, int y, final int count, final boolean vertical) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        for (int i = 0; i < count; ++i) {
            graphics.drawImage(image, x, y, 20);
            if (vertical) {
                y += height;
            }
            else {
                x += width;
            }
        }
    }
}
