/*
 * Holds app-wide settings in static fields with built-in defaults, and overwrites some of them
 * from the MIDlet's application properties when readAppProperties runs. Code that reads the fields
 * sees the overrides only after that call; until then, and for any property that is absent, the
 * default shown stays in place.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class AppConfig {
    /**
     * Stays -1 unless a height property is supplied.
     */
    public static int screenHeight = -1;
    public static int keyLSK = -6;
    public static int keyRSK = -7;
    public static int keyUp = -1;
    public static int keyDown = -2;
    public static int keyLeft = -3;
    public static int keyRight = -4;
    public static int keyFire = -5;
    public static boolean dialogShadow = true;
    public static int refreshDelay = 50;

    /**
     * Each property is looked up by name and, when present, parsed as a decimal integer; text that
     * is not a valid integer throws NumberFormatException out of this method, so every property
     * after it is left unread and its field keeps its default.
     */
    public static void readAppProperties(MIDlet midlet) {
        System.currentTimeMillis();
        // Several properties are read and parsed here without keeping the result.
        String manufacturer = midlet.getAppProperty("manufacturer");
        if(manufacturer != null) {
            manufacturer.toUpperCase();
        }

        String platform = midlet.getAppProperty("platform");
        if(platform != null) {
            platform.toUpperCase();
        }

        String width;
        if((width = midlet.getAppProperty("width")) != null) {
            Integer.parseInt(width);
        }

        // The width variable holds each later property value in turn, not only the width.
        if((width = midlet.getAppProperty("height")) != null) {
            screenHeight = Integer.parseInt(width);
        }

        // Overridden key values are printed to standard output, except keyUp, which is set
        // silently.
        if((width = midlet.getAppProperty("keyLSK")) != null) {
            keyLSK = Integer.parseInt(width);
            System.out.println("keyLSK: " + width);
        }

        if((width = midlet.getAppProperty("keyRSK")) != null) {
            keyRSK = Integer.parseInt(width);
            System.out.println("keyRSK: " + width);
        }

        if((width = midlet.getAppProperty("keyMSK")) != null) {
            Integer.parseInt(width);
        }

        if((width = midlet.getAppProperty("keyUp")) != null) {
            keyUp = Integer.parseInt(width);
        }

        if((width = midlet.getAppProperty("keyDown")) != null) {
            keyDown = Integer.parseInt(width);
            System.out.println("keyDown: " + width);
        }

        if((width = midlet.getAppProperty("keyRight")) != null) {
            keyRight = Integer.parseInt(width);
            System.out.println("keyRight: " + width);
        }

        if((width = midlet.getAppProperty("keyLeft")) != null) {
            keyLeft = Integer.parseInt(width);
            System.out.println("keyLeft: " + width);
        }

        if((width = midlet.getAppProperty("keyFire")) != null) {
            keyFire = Integer.parseInt(width);
            System.out.println("keyFire: " + width);
        }

        if((width = midlet.getAppProperty("keyClear")) != null) {
            Integer.parseInt(width);
        }

        if((width = midlet.getAppProperty("keyBack")) != null) {
            Integer.parseInt(width);
        }

        if((width = midlet.getAppProperty("keyCall")) != null) {
            Integer.parseInt(width);
        }

        // Any integer is accepted as is, including zero or a negative value.
        if((width = midlet.getAppProperty("refreshDelay")) != null) {
            setRefreshDelay(Integer.parseInt(width));
        }

        // A present fullScreen value is compared as text, and no field is set from it.
        if((width = midlet.getAppProperty("fullScreen")) != null && !width.equalsIgnoreCase("true")) {
            width.equalsIgnoreCase("false");
        }

        if((width = midlet.getAppProperty("theme")) != null) {
            Integer.parseInt(width);
        }

        // Only true or false, in any letter case, change the flag; any other text leaves its
        // current value.
        if((width = midlet.getAppProperty("dialogShadow")) != null) {
            if(width.equalsIgnoreCase("true")) {
                dialogShadow = true;
            } else if(width.equalsIgnoreCase("false")) {
                dialogShadow = false;
            }
        }

        // Parsed in base 16 with no prefix, so FF0000 gives 16711680; a leading # or 0x makes
        // parseInt throw. The result is written into UiTheme rather than a field of this class.
        if((width = midlet.getAppProperty("dialogShadowColor")) != null) {
            UiTheme.selectedColor = Integer.parseInt(width, 16);
        }

        System.currentTimeMillis();
    }

    private static void setRefreshDelay(int delay) {
        refreshDelay = delay;
    }
}
