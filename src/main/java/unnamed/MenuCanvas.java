/*
 * Draws a full-screen MIDP canvas with a header bar, a body and a three-zone soft-key bar, and
 * routes key presses to an options list, a cursor grid, the on-screen components or the
 * controller, in that order of precedence. The constructor starts a thread that repaints every
 * frameIntervalMs milliseconds and advances animTick, which drives the blinking, the scrolling
 * text and the timer icon, and which also raises an idle-timeout event. Soft-key bindings are ints
 * built by AppUtil.combineChars and stored in keyBindings, leftKey and rightKey, with NO_KEY in
 * unused places; resetKeys allocates keyBindings, so it must run before any binding or drawing
 * code. Each paint draws the splash and the progress dialog when their flags are set, and then
 * either the message block or, failing that, the grid or the component list. clearItems turns
 * these body modes off again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Runnable supplies the repaint loop in run, and CommandListener lets commandAction map platform
 * Commands to controller events through commandList.
 */
public final class MenuCanvas extends Canvas implements Runnable,
        CommandListener {

    /**
     * Number of filled slots at the front of keyBindings, from 0 to 30. insertKey and unbindKey
     * shift entries so that slots 0 to keyCount-1 stay packed with no NO_KEY gaps.
     */
    public byte keyCount;

    private static final int KEY_MENU_INDEX = 1;
    private static final int KEY_RIGHT_INDEX = 4;
    private static final int KEY_LEFT_INDEX = 2;

    // marks an unbound key slot
    private static final int NO_KEY = 0x8000;

    public int leftKey;
    public Vector commandList;
    public static MidiPlayer helper = new MidiPlayer();

    public int rightKey;
    /**
     * Always 30 entries, allocated by resetKeys. Slots at or beyond keyCount hold NO_KEY, and
     * drawOptionsMenu relies on that to skip them when it builds the list.
     */
    public int[] keyBindings;
    /**
     * Vertical scroll of the component list. drawContent adds it to headerHeight to cull items and
     * passes it to each item's paintScrolled, and getScrollFlags compares it with the content
     * height.
     */
    private int scrollOffset;
    /**
     * First grid column on screen. drawContent recomputes it from the cursor on every grid paint,
     * so it is never stored between frames.
     */
    private int scrollColumn;
    private int scrollRow;

    /**
     * Number of whole 20-pixel cells that fit across the width (and, below, down the area height),
     * recomputed on each grid paint.
     */
    private int visibleColumns;
    private int visibleRows;

    /**
     * Grid cursor position in cells. handleKey wraps it at the edges, and getCursorIndex flattens
     * it in row-major order.
     */
    private int cursorColumn;
    private int cursorRow;

    /**
     * Copied from the constructor argument. It gates both resetInputTimer and the idle check in
     * run.
     */
    private boolean idleTimerEnabled;
    /**
     * Time of the last key release while the idle timer is enabled. isInputTimedOut measures the
     * idle time from it.
     */
    public long lastInputTime = System.currentTimeMillis();

    /**
     * Picture shown in grid mode. The grid is drawn only when this is non-null, and it is panned
     * in 20-pixel steps.
     */
    public Image backgroundImage;

    /**
     * Grid size in cells, static and so shared by every instance. Cursor wrapping and
     * getCursorIndex both use these values.
     */
    public static int gridColumns = 8, gridRows = 6;

    /**
     * Loop condition of run. It is set true in the constructor.
     */
    private boolean running;
    private Thread renderThread;

    private Font textFont;

    private String bottomLabel;
    private String topLabel;

    public Font smallFont;

    /**
     * Time at which setLongPress(true) was called. paint compares it against a 4000 ms limit.
     */
    private long longPressStart;

    /**
     * Armed by startTimer with a frame count. drawBackdrop fires the controller event once
     * animTick reaches pendingTimeoutFrames, so the delay is counted in repaint ticks and not in
     * milliseconds.
     */
    private boolean pendingTimeout;
    private int pendingTimeoutFrames;

    /**
     * When true, drawBackdrop draws the animated timer icon beside the status icon on every paint.
     */
    private boolean timerActive;
    private int frameIntervalMs;

    /**
     * Incremented once per repaint by run. startTimer and the footer marquee reset it, and that
     * also restarts every other animation keyed to it.
     */
    public int animTick;

    /**
     * Set to -1 until getLineHeight first measures the font; after that the value is cached for
     * the life of the canvas.
     */
    private int cachedLineHeight;

    public static final Font itemFont = AppUtil.defaultFont;

    private String statusMessage;

    public String title;
    public String footerText;

    public int progressPercent;
    /**
     * Message lines of the progress dialog. A non-null value makes hasWrappedText true, which in
     * turn hides the long-press state from isLongPressShown.
     */
    private String[] wrappedLines;

    /**
     * Placement of the progress message: 1 puts it above the bar and 2 below it. Any other value
     * leaves the lines starting at y 0.
     */
    private int messagePosition;

    private boolean progressVisible;

    private boolean splashVisible;

    private String messageTitle;
    private String[] messageLines;
    public static boolean inputLocked = false;
    public StringItem noteItem;
    public StringItem infoItem;

    public ChoiceGroup firstChoice;
    public ChoiceGroup secondChoice;
    public ChoiceGroup thirdChoice;

    public TextField firstTextField;
    public TextField secondTextField;

    /**
     * Vertical shift added to the splash image position. The constructor sets it to 0.
     */
    private int dialogOffsetY;
    public int headerHeight;
    /**
     * Static four-int layout made by setHeaderBounds. Index 0 and 1 place the status icon, which
     * drawBackdrop translates to, and drawHeader clips the title text to end at index 0.
     */
    private static int headerBounds[];
    /**
     * Marquee step counter for the header title. drawHeader advances it once per paint.
     */
    private int headerScroll;

    /**
     * Mode 1 draws arrows at both header ends and makes left and right presses send header events
     * in handleKey.
     */
    private int headerMode;

    private int topMargin;

    /**
     * Cached options list. Every change to the menu bindings sets it to null so that
     * drawOptionsMenu rebuilds it on the next paint.
     */
    private ListView listWidget;
    public boolean optionsMenuOpen;
    public boolean gridMode;

    /**
     * Index of the first component added with keysEnabled, which then receives key presses. A
     * value of -1 means key presses go to the controller instead.
     */
    private int selectedItem;
    public Command menuCommand;

    public AccountForm controller;

    public int itemCount;
    /**
     * Static height of the menu button image, read during class initialization, so
     * AppUtil.menuButton must be loaded before this class is first used.
     */
    public static final int bottomBarHeight = AppUtil.menuButton.getHeight();

    public boolean blinkArrows;
    private boolean longPressPending;
    /**
     * Static pixel nudge added to the position of the grid cursor rectangle only; the grid image
     * itself is not moved.
     */
    public static int offsetX = 0, offsetY = 0;

    /**
     * Records on every paint whether the options menu was showing.
     */
    public static boolean wasOptionsOpen = false;

    public Command okCommand;
    public Command cancelCommand;

    /**
     * Allocated lazily by addItem with maxItems slots. clearItems drops it and sets it back to
     * null.
     */
    public CanvasComponent[] items;

    /**
     * Capacity of items: addItem refuses a component once itemCount reaches 10.
     */
    private int maxItems;
    private int itemsAdded;
    public String headerText;
    public Command playCommand;
    public Command pauseCommand;
    public Command resetCommand;
    public Command backCommand;
    public Command startCommand;
    public Command retryCommand;
    public Command closeCommand;
    public Command nextCommand;
    public Command saveCommand;
    public Command helpCommand;
    public Command exitCommand;

    /**
     * The order of steps matters: resetKeys allocates keyBindings before anything can draw the
     * soft keys, and the render thread starts before buildBackground creates the shared progress
     * bar image.
     */
    public MenuCanvas(boolean hasIdleTimer) {
        cachedLineHeight = -1;
        idleTimerEnabled = false;
        longPressStart = 0L;
        timerActive = false;
        pendingTimeoutFrames = 0;
        pendingTimeout = false;
        running = true;
        frameIntervalMs = 100;
        statusMessage = null;
        visibleColumns = 0;
        visibleRows = 0;
        textFont = AppUtil.defaultFont;
        headerMode = 0;
        topMargin = 3;
        blinkArrows = false;
        longPressPending = false;
        bottomLabel = "";
        topLabel = "";
        keyCount = 0;
        maxItems = 10;
        itemsAdded = 0;
        selectedItem = -1;
        items = null;
        itemCount = 0;
        // Ten slots; paint writes its error text into slot 0.
        messages = new String[10];
        headerScroll = 0;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        dialogOffsetY = 0;
        new ProgressBar2();
        footerText = "";
        idleTimerEnabled = hasIdleTimer;
        // Must come before the thread starts, because drawSoftKeys and getBottomBarHeight read
        // keyBindings, leftKey and rightKey on the first paint.
        resetKeys();
        createCommands();
        // In full-screen mode getHeight covers the whole display, so the header and soft-key bar
        // drawn by this class take the place of the platform's own.
        setFullScreenMode(true);

        renderThread = new Thread(this);
        renderThread.start();
        buildBackground();
    }

    /**
     * Appends a component and returns its index, or -1 with the item left untouched when all 10
     * slots are full. For example, adding a plain item gives index 0 and leaves selectedItem at
     * -1, then adding one with keysEnabled gives index 1 and makes it the selected item. holdInfo
     * becomes the item's scrollOffset, which drawContent uses as the item's top for culling.
     */
    public final int addItem(CanvasComponent item, int padding, int holdInfo, int tel) {

        if (itemCount >= maxItems) {

            return -1;
        }
        item.canvas = this;
        if (item.keysEnabled && selectedItem == -1) {
            selectedItem = itemsAdded;

        }
        if (items == null) {
            items = new CanvasComponent[maxItems];
        }
        items[itemCount] = item;
        item.padding = padding;
        item.scrollOffset = holdInfo;

        itemsAdded++;
        itemCount++;

        return itemsAdded - 1;
    }

    /**
     * Decodes the slot type from the binding with AppUtil.extractByte. Type 1 appends to the menu
     * list, with entries past 30 dropped but the list cache still cleared; type 2 sets leftKey,
     * whose label drawSoftKeys draws in the middle zone; type 4 sets rightKey. Any other type is
     * ignored, and unlike insertKey no duplicate check is made.
     */
    public final void bindKey(int keyId) {
        if (!isReady()) return;

        byte type = AppUtil.extractByte(keyId);
        switch (type) {
            case KEY_MENU_INDEX:
                if (keyCount < 30) {
                    keyBindings[keyCount++] = keyId;
                }
                listWidget = null;
                break;

            case KEY_LEFT_INDEX:
                leftKey = keyId;
                break;

            case KEY_RIGHT_INDEX:
                rightKey = keyId;
                break;
        }
    }

    /**
     * Same dispatch as bindKey, except that the stored value is built here from the character and
     * the type with AppUtil.combineChars.
     */
    public final void bindKeyChar(char c, byte type) {

        if (!isReady()) return;

        int encoded = AppUtil.combineChars(c, type);

        switch (type) {

            case KEY_MENU_INDEX:
                if (keyCount < 30) keyBindings[keyCount++] = encoded;
                listWidget = null;
                break;

            case KEY_LEFT_INDEX:
                leftKey = encoded;
                break;

            case KEY_RIGHT_INDEX:
                rightKey = encoded;
                break;

        }

    }

    /**
     * Both cursor coordinates go back to 0 so that a new grid opens on its top-left cell.
     */
    public final void setGridMode(boolean state) {
        gridMode = state;
        cursorColumn = 0;
        cursorRow = 0;
    }

    /**
     * Wraps the body to the width minus 5 pixels in textFont. While either messageTitle or
     * messageLines is non-null, drawContent shows this block and skips the grid and the component
     * list.
     */
    public final void setMessage(String title, String body) {
        messageTitle = title;
        messageLines = AppUtil.wrapText(body, textFont, getWidth() - 5);
    }

    /**
     * Turns on the progress dialog, with the message wrapped by setWrappedText and placed by
     * position (1 above the bar, 2 below it), and clears the status text shown at 0%.
     */
    public final void showMessage(String msg, int position) {
        messagePosition = position;

        setWrappedText(msg);
        progressVisible = true;
        statusMessage = null;
    }

    /**
     * headerHeight changes only for non-null text, so passing null keeps the previous height,
     * which is also what is returned.
     */
    public final int setHeader(int mode, String text) {
        headerText = text;
        headerMode = mode;

        if (headerText != null) {
            headerHeight = AppUtil.titleBar.getHeight();
        }
        return headerHeight;
    }

    /**
     * Reports a timeout only when the controller's accountManager.sessionState is 2 and
     * RecordStorage.septenaryStatus is non-zero. The limit is septenaryStatus times 300 seconds:
     * with a value of 2 the limit is 600 s, so 601000 ms since the last input gives 601 > 600 and
     * returns true. Integer division lets up to 999 ms more pass before it triggers.
     */
    private boolean isInputTimedOut(long now) {
        boolean timedOut = false;
        if (this.controller != null
                && this.controller.accountManager.sessionState == 2
                && RecordStorage.septenaryStatus != 0) {

            long msSinceLast = now - this.lastInputTime;
            timedOut = msSinceLast / 1000L > RecordStorage.septenaryStatus * 300;
        }
        return timedOut;
    }

    private boolean isReady() {
        if (this.controller != null
                && this.controller.accountManager != null) {
            return true;
        }

        return true;
    }

    /**
     * Forwards only Commands found in commandList, whose elements must be MenuCommand instances;
     * the matching entry's commandId is sent to the controller. Without a list or a controller the
     * command is dropped.
     */
    public final void commandAction(Command c, Displayable d) {

        if (commandList == null) return;
        if (controller == null) return;

        int index = commandList.indexOf(c);
        if (index == -1) return;

        MenuCommand cmd = (MenuCommand) commandList.elementAt(index);

        controller.handleEvent(cmd.commandId, 0);
    }

    /**
     * Searches rightKey first, then leftKey, then the menu slots in order, and returns the first
     * binding whose character is c. It returns 0xFFFF when nothing matches, which callers in
     * handleKey test for.
     */
    private int findKeyForChar(char c) {

        if (AppUtil.toChar(rightKey) == c) return rightKey;

        if (AppUtil.toChar(leftKey) == c) return leftKey;

        for (int i = 0; i < keyCount; i++) {
            if (AppUtil.toChar(keyBindings[i]) == c) return keyBindings[i];
        }

        return 0xFFFF;
    }

    /**
     * Body height between the header and the soft-key bar, minus one pixel; for example, a height
     * of 320 with a 30-pixel header and a 25-pixel bar gives 264.
     */
    public final int getAreaHeight() {
        return getHeight() - headerHeight - 1 - getBottomBarHeight();
    }

    /**
     * Lowest component bottom (top plus content height) minus the header and bar heights. With no
     * items the result is negative, so getScrollFlags then reports nothing below.
     */
    private int getContentHeight() {
        int bottom = 0;

        for (int i = 0; i < itemCount; i++) {
            CanvasComponent item = items[i];

            int itemBottom = item.scrollOffset + item.getContentHeight();

            bottom = Math.max(bottom, itemBottom);
        }

        return bottom - headerHeight - getBottomBarHeight();
    }

    /**
     * Line height is the default font height with a floor of 18 pixels: a 15-pixel font gives 18
     * and a 20-pixel font gives 20. It is measured once and then cached.
     */
    public final int getLineHeight() {
        if (cachedLineHeight == -1) {
            int height = Font.getDefaultFont().getHeight();
            cachedLineHeight = height > 17 ? height : 18;
        }
        return cachedLineHeight;
    }

    /**
     * The long-press state is reported only while no progress message is set.
     */
    public final boolean isLongPressShown() {
        if (hasWrappedText()) {
            return false;
        }
        return longPressPending;
    }

    public final void hideNotify() {
    }

    // prerenders the empty progress bar into the shared buffer
    private void buildBackground() {
        // dialogBuffer is static, so the bar is built once per application. progressBarHeight and
        // progressTrackWidth are static too, so they keep the values from that first build.
        if (AppUtil.dialogBuffer != null) {
            return;
        }
        try {
            // The bar is as tall as the shiftButton sprite. The fill track is the image width
            // minus 18 pixels, which leaves room for a 9-pixel cap on each side.
            progressBarHeight = AppUtil.shiftButton.getHeight();
            int width = getWidth() - 10;
            AppUtil.dialogBuffer = Image.createImage(width, progressBarHeight);
            progressTrackWidth = width - 18;

            Graphics g = AppUtil.dialogBuffer.getGraphics();
            g.setColor(0xf3f3f3);
            g.fillRect(0, 0, AppUtil.dialogBuffer.getWidth(),
                    AppUtil.dialogBuffer.getHeight());

            // Left cap: the clip exposes sprite columns 0 to 8.
            g.setClip(0, 0, 9, progressBarHeight);
            g.drawImage(AppUtil.shiftButton, 0, 0, Graphics.TOP
                    | Graphics.LEFT);

            // Right cap: after translating to width-9, drawing the sprite at -9 exposes its
            // columns 9 to 17.
            g.translate(width - 9, 0);
            g.setClip(0, 0, 9, progressBarHeight);
            g.drawImage(AppUtil.shiftButton, -9, 0, Graphics.TOP
                    | Graphics.LEFT);
            g.translate(-(width - 9), 0);

            // The middle is stretched by drawing sprite column 9 one pixel at a time, width-17
            // times; a 230-pixel image gets 213 columns. Any exception is swallowed, which can
            // leave dialogBuffer null.
            g.translate(8, 0);
            width -= 17;
            for (int i = 0; i < width; i++) {
                g.translate(1, 0);
                g.setClip(0, 0, 1, progressBarHeight);
                g.drawImage(AppUtil.shiftButton, -9, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The header is drawn last so that it covers any component content that scrolls up under it.
     */
    private void drawFrame(Graphics g) {

        drawBackground(g);
        drawContent(g);
        drawHeader(g);
    }

    /**
     * Tiles AppUtil.backgroundImage leftwards from the right edge in steps of AppUtil.widthPx,
     * anchored at the bottom right on the top edge of the soft-key bar.
     */
    private void drawBackground(Graphics g) {

        g.setColor(0xf3f3f3);

        g.fillRect(0, headerHeight, (getWidth()),
                getHeight() - headerHeight - getBottomBarHeight());

        g.setColor(0xffffff);
        g.fillRect(0, headerHeight, getWidth(), getHeight());

        g.drawImage(AppUtil.backgroundImage, (int) getWidth(), getHeight()
                - getBottomBarHeight(), Graphics.RIGHT | Graphics.BOTTOM);

        for (int x = getWidth() - AppUtil.backgroundImage.getWidth(); x >= 0; x -= AppUtil.widthPx) {
            g.drawRegion(AppUtil.backgroundImage, 0, 0, AppUtil.widthPx,
                    AppUtil.backgroundImage.getHeight(), 0, x, (int) getHeight()
                            - getBottomBarHeight(), Graphics.RIGHT
                    | Graphics.BOTTOM);

        }

    }

    /**
     * The splash and the progress dialog are drawn first when their flags are set. A message block
     * then ends the method early; otherwise the body is the grid in gridMode or the visible
     * components.
     */
    private void drawContent(Graphics g) {

        if (splashVisible) {
            int imageX = (getWidth() - AppUtil.aboutWlm.getWidth()) / 2;
            int imageY = (getHeight() - AppUtil.aboutWlm.getHeight()) / 2
                    + dialogOffsetY;

            g.drawImage(AppUtil.aboutWlm, imageX, imageY, Graphics.TOP
                    | Graphics.LEFT);

            g.drawImage(AppUtil.aboutImage, imageX, imageY
                    + AppUtil.aboutWlm.getHeight(), Graphics.BOTTOM
                    | Graphics.LEFT);

            // The version text joins the app version with the MIDlet's PID property.
            String version = "v."
                    + AppUtil.getAppVersion()
                    + "("
                    + AppUtil.getMidlet().getAppProperty("PID")
                    + ")";

            g.setFont(smallFont);
            g.setColor(0);
            g.drawString(version, imageX + AppUtil.aboutWlm.getWidth() / 3,
                    imageY + 40, Graphics.TOP | Graphics.LEFT);
        }

        if (progressVisible) {

            // The current translation is saved because the fill drawing below translates step by
            // step, and the original must be restored afterwards.
            int z = g.getTranslateX();
            int y = g.getTranslateY();

            // Centres a 26-pixel band in the body area; for example, a 30-pixel header with a
            // 264-pixel area gives dialogY = 30 + 119 = 149.
            int dialogY = headerHeight + (getAreaHeight() - 26) / 2;
            g.drawImage(AppUtil.dialogBuffer, 5, dialogY, Graphics.TOP
                    | Graphics.LEFT);

            g.setColor(0);
            // While the dialog shows, the header text is replaced by uiLabels[21] on every paint.
            headerText = LanguageStrings.uiLabels[21];

            int fillWidth = 0;

            if (progressPercent != 0) {

                // The filled variant uses sprite column 18 onwards for its left cap and column 27
                // onwards for the fill and the end piece, drawn over the empty bar prerendered in
                // dialogBuffer.
                g.translate(5, dialogY);
                g.setClip(0, 0, 9, progressBarHeight);
                g.drawImage(AppUtil.shiftButton, -18, 0, Graphics.TOP
                        | Graphics.LEFT);

                // Fill is proportional to the track; for example, a 212-pixel track at 45% gives
                // 212*45/100 = 95 columns.
                fillWidth = progressTrackWidth * progressPercent / 100;

                g.translate(8, 0);

                for (int i = 0; i < fillWidth; i++) {
                    g.translate(1, 0);
                    g.setClip(0, 0, 1, progressBarHeight);
                    g.drawImage(AppUtil.shiftButton, -27, 0, Graphics.TOP
                            | Graphics.LEFT);
                }

                g.translate(1, 0);
                g.setClip(0, 0, 9, progressBarHeight);
                g.drawImage(AppUtil.shiftButton, -27, 0, Graphics.TOP
                        | Graphics.LEFT);

                // Undoes all the accumulated translation by moving back by the difference from the
                // saved origin.
                g.translate(z - g.getTranslateX(), y - g.getTranslateY());
            }

            g.setColor(0);
            g.setClip(0, 0, getWidth(), getHeight());

            int logoX = (getWidth() - AppUtil.statusButton.getWidth()) / 2;

            int logoY = (getHeight() - AppUtil.statusButton.getHeight()) / 3 - 10;

            g.drawImage(AppUtil.statusButton, logoX, logoY,
                    Graphics.TOP | Graphics.LEFT);

            int textY = 0;

            // When the font is taller than the bar, the text is top-aligned with it; otherwise it
            // is centred vertically in it.
            if (g.getFont().getHeight() > AppUtil.shiftButton.getHeight()) {
                textY = dialogY;
            } else {
                textY = dialogY
                        + (AppUtil.shiftButton.getHeight() - g.getFont().getHeight())
                        / 2;
            }

            // Room is reserved for the widest label, "100% ", so the percentage stays at the same
            // x for every value.
            int percentX = getWidth() - 10 - g.getFont().stringWidth(
                    "100% ");

            g.drawString("" + progressPercent + "%", percentX,
                    textY,
                    Graphics.TOP | Graphics.LEFT);

            if (wrappedLines != null && wrappedLines.length != 0) {

                // The status line is drawn inside the bar only at 0%.
                if (progressPercent == 0 && statusMessage != null) {

                    g.setColor(0xf3f3f3);

                    int msgWidth = g.getFont().stringWidth(statusMessage);
                    g.drawString(statusMessage, (getWidth() - msgWidth) / 2,
                            dialogY
                            + (progressBarHeight - g.getFont()
                            .getHeight())
                            / 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                }

                int messageY = 0;

                // Position 1 stacks the lines upwards from the bar at font height plus 5 pixels
                // per line; three lines of a 16-pixel font start 63 pixels above dialogY. Position
                // 2 starts 5 pixels below the bar.
                switch (messagePosition) {
                    case 1:
                        messageY = dialogY
                                - (g.getFont().getHeight() + 5)
                                * wrappedLines.length;

                        break;

                    case 2:
                        messageY = dialogY + 5 + progressBarHeight;

                        break;
                }

                for (int i = 0; i < wrappedLines.length; i++) {

                    g.drawString(wrappedLines[i], 10, messageY, Graphics.TOP
                            | Graphics.LEFT);

                    messageY += g.getFont().getHeight();
                }

                // Footer marquee: when the text is wider than the width minus 10, it is drawn from
                // character animTick-scrollDelay. With scrollDelay 10 and 30 characters, ticks 0
                // to 10 show the start, tick 25 starts at character 15, and tick 40 resets
                // animTick to 0.
                if (footerText != null) {
                    int footerY = dialogY - (g.getFont().getHeight() + 5);

                    Font fone = g.getFont();
                    int txtW = fone.stringWidth(footerText);

                    String visible_text = null;

                    if (txtW > getWidth() - 10) {

                        if (animTick >= footerText.length() + scrollDelay) {

                            animTick = 0;
                        }
                        int offset = animTick - scrollDelay;

                        if (offset < 0) {
                            offset = 0;
                        }

                        visible_text = footerText.substring(offset);
                    }

                    g.setClip(10, footerY, getWidth(),
                            g.getFont().getHeight());

                    g.setColor(0xf3f3f3);

                    g.fillRect(10, 10, getWidth(),
                            g.getFont().getHeight());

                    g.setColor(0);

                    String textToDraw = visible_text != null ? visible_text
                            : footerText;

                    g.drawString(textToDraw, 10,
                            footerY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // A title adds one line to the block's height for centring. With a title, each body line's
        // y is advanced before it is drawn, so the first line sits one line below the title plus 5
        // pixels.
        if (messageTitle != null || messageLines != null) {
            int lineOffset = messageTitle != null
                    && messageTitle.length() > 0 ? 1 : 0;

            int messageCount = messageLines != null
                    ? messageLines.length : 0;

            int startY = headerHeight
                    + (this.getAreaHeight() - (lineOffset + messageCount)
                    * textFont.getHeight()) / 2 - 5;

            g.setColor(0);
            g.setFont(textFont);

            if (messageTitle != null) {
                g.drawString(messageTitle, 5, startY, Graphics.TOP
                        | Graphics.LEFT);
                startY += 5;
            }

            if (messageLines != null) {
                g.setColor(0x3681ff);
                for (int i = 0; i < messageLines.length; i++) {

                    if (messageTitle == null || messageTitle.length() == 0) {
                        g.drawString(messageLines[i], 5, startY,
                                Graphics.TOP | Graphics.LEFT);
                        startY += textFont.getHeight();
                    } else {
                        startY += textFont.getHeight();
                        g.drawString(messageLines[i], 5, startY,
                                Graphics.TOP | Graphics.LEFT);

                    }
                }
            }
            // Returning here keeps the grid and the components hidden while a message is shown.
            return;
        }

        if (gridMode) {
            if (backgroundImage != null) {

                // Cells are 20 pixels square, so a 128-pixel-wide screen fits 6 columns.
                visibleColumns = getWidth() / 20;
                visibleRows = getAreaHeight() / 20;

                int originX = 0;
                int originY = 0;

                // The grid image is centred only on an axis where it fits whole; otherwise it
                // starts at the edge and scrolls.
                if (visibleColumns >= gridColumns) {
                    originX = (getWidth() - backgroundImage.getWidth()) / 2;
                }

                if (visibleRows >= gridRows) {
                    originY = (getHeight() - headerHeight
                            - getBottomBarHeight() - backgroundImage
                            .getHeight()) / 2;
                }

                // Keeps the cursor one cell away from the far edge, except on the last column,
                // which shows the final page. With 8 columns and 6 visible: cursor 5 gives 5-4=1,
                // cursor 7 gives 8-6=2, and cursor 2 gives -2, clamped below to 0.
                scrollColumn = cursorColumn == gridColumns - 1
                        ? gridColumns - visibleColumns : cursorColumn
                        - (visibleColumns - 2);

                scrollRow = cursorRow == gridRows - 1 ? gridRows
                        - visibleRows : cursorRow - (visibleRows - 2);

                if (scrollColumn < 0) {
                    scrollColumn = 0;
                }

                if (scrollRow < 0) {
                    scrollRow = 0;
                }

                g.drawImage(backgroundImage, originX - 20
                        * scrollColumn, originY - 20
                        * scrollRow + headerHeight, Graphics.TOP
                        | Graphics.LEFT);

                // Alternates every two ticks: ticks 0 and 1 are blue, ticks 2 and 3 red.
                int cursorColor = animTick % 4 < 2 ? 0x3681ff : 0xff0000;
                g.setColor(cursorColor);

                int cursorAbsX = originX + offsetX + 20
                        * (cursorColumn - scrollColumn);

                int cursorAbsY = originY + offsetY + 20
                        * (cursorRow - scrollRow) + headerHeight;

                g.drawRect(cursorAbsX, cursorAbsY, 20, 20);

            }
        } else {
            // Items whose span from scrollOffset to scrollOffset plus content height lies wholly
            // outside the visible window are skipped. currentItem is set to the item about to be
            // considered.
            if (itemCount == 0) {return;}

            for (int i = 0; i < itemCount; i++) {
                CanvasComponent item = items[i];
                this.currentItem = items[i];

                int itemBottom = item.scrollOffset + item.getContentHeight();
                int viewTop = headerHeight + scrollOffset;
                int viewBottom = viewTop + getAreaHeight();

                if (itemBottom < viewTop || item.scrollOffset > viewBottom) {
                    continue;
                }

                item.paintScrolled(g, this.scrollOffset);
            }
        }

    }

    /**
     * Header used by the options menu: the backdrop, the centred logo and the uiLabels[32] label,
     * drawn black one pixel down and right, then white on top.
     */
    private void drawTitle(Graphics g) {
        drawBackdrop(g);

        int logoX = getWidth() / 2;
        int logoY = topMargin;

        g.drawImage(AppUtil.powerButton, logoX, logoY, Graphics.TOP
                | Graphics.HCENTER);

        String title = LanguageStrings.uiLabels[32];

        g.setFont(itemFont);
        itemFont.getHeight();

        int textY = 0;

        // Text is centred in the lower half of the title bar when the font fits there. For a
        // 34-pixel bar the half is 16: a 14-pixel font gives 16+1=17, while an 18-pixel font gives
        // 16.
        if ((AppUtil.titleBar.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight() > 0) {
            textY = (AppUtil.titleBar.getHeight() - 2) / 2
                    + ((AppUtil.titleBar.getHeight() - 2) / 2 - Font
                    .getDefaultFont().getHeight()) / 2;
        } else {
            textY = (AppUtil.titleBar.getHeight() - 2) / 2;
        }

        g.setColor(0);
        g.drawString(title, 19, textY + 1, 0);

        g.setColor(0xffffff);
        g.drawString(title, 18, textY, 0);
    }

    private void drawOptionsMenu(Graphics g) {

        // The list is rebuilt only after a binding change has cleared listWidget. Each bound slot
        // contributes its label from AppUtil.lookupChar, so row i corresponds to keyBindings[i].
        if (listWidget == null) {
            String list = "";
            int[] dum = new int[30];

            for (int i = 0; i < dum.length; i++) {
                dum[i] = 14;
            }

            for (int i = 0; i < keyBindings.length; i++) {
                if (keyBindings[i] != NO_KEY) {
                    list += AppUtil.lookupChar(keyBindings[i]) + "\n";
                }
            }

            // Drops the trailing newline before the text is split back into rows.
            list = list == "" ? "" : list.substring(0, list.length() - 1);
            String[] lines = AppUtil.splitLines(list);

            listWidget = new ListView(getWidth(), getHeight()
                    - headerHeight - bottomBarHeight, getLineHeight(),
                    getLineHeight(), AppUtil.defaultFont, lines, dum, true, null, true, true,
                    4);

            // Scrolling is disabled and the list starts just below the header, with no background
            // of its own over the grey fill.
            listWidget.focusColor = 9;
            listWidget.padding = 0;
            listWidget.scrollOffset = 0 + headerHeight;
            listWidget.drawBackground = false;

            listWidget.setNormalColors(0, 0xffffff);
            listWidget.setHighlightColors(0xffffff, 0xffcc00);

            listWidget.setScrollEnabled(false);
        }

        g.setColor(0xf3f3f3);
        g.setClip(0, 0, getWidth(), getHeight());

        g.fillRect(0, 0, getWidth(), getHeight());
        this.drawTitle(g);

        listWidget.canvas = this;
        listWidget.paintContent(g);

        drawSoftKeys(g);
    }

    private void scrollHints() {
        if (optionsMenuOpen) return;
        int scrollFlags = getScrollFlags();
    }

    /**
     * Row index equals the keyBindings index, because the list is built from the packed slots in
     * order.
     */
    private int getListSelection() {
        return listWidget.getSelectedIndex();
    }

    /**
     * The menu label is the single binding's own text when exactly one is bound, uiLabels[32] when
     * there are several (uiLabels[236] while a long press is pending), and empty when there are
     * none. The options menu replaces all three labels.
     */
    private void drawSoftKeys(Graphics g) {
        int leftInset = 2;

        if (getBottomBarHeight() == 0) {return;}

        int offsetX = 0;
        int offsetY = 0;

        String menuText, righText, leftText;

        if (optionsMenuOpen) {
            menuText = LanguageStrings.uiLabels[23];
            leftText = "";
            righText = LanguageStrings.uiLabels[22];
        } else {
            if (keyCount == 1) {
                menuText = AppUtil.lookupChar(keyBindings[0]);
            } else if (keyCount != 0) {
                menuText = LanguageStrings.uiLabels[32];

                if (longPressPending) {
                    menuText = LanguageStrings.uiLabels[236];
                }
            } else {
                menuText = "";
            }

            if (rightKey != NO_KEY) {
                righText = AppUtil.lookupChar(rightKey);
            } else {
                righText = "";
            }

            if (leftKey != NO_KEY) {
                leftText = AppUtil.lookupChar(leftKey);
            } else {
                leftText = "";
            }
        }

        g.setFont(itemFont);
        int cbw = itemFont.stringWidth(menuText),
                rbw = itemFont.stringWidth(righText);

        int oy = getHeight() - bottomBarHeight;

        offsetX = 0;
        offsetY = 0;

        // Divider positions default to a third and two thirds of the width, and move aside for
        // wide labels. At width 240 with a 50-pixel menu label and a 60-pixel right label, the
        // dividers are at 80 and 160 (80 <= 63 is false).
        int leftZone = getWidth() / 3 <= cbw + 1 ? cbw + 1
                : getWidth() / 3;
        int rightZone = getWidth() / 3 <= rbw + 3 ? getWidth()
                - rbw - 4 : getWidth() * 2 / 3;

        // Each divider is a black line with a white line next to it; every other column repeats
        // the menu button image.
        for (int i = 0; i < getWidth(); i++) {
            if (leftZone == i || rightZone == i) {
                g.setColor(0);
                g.drawLine(i, oy, i, getHeight());
                continue;
            }
            if (leftZone + 1 == i || rightZone + 1 == i) {
                g.setColor(0xffffff);
                g.drawLine(i, oy, i, getHeight());
                continue;
            }
            g.drawImage(AppUtil.menuButton, i, oy, 0);
        }

        // The shared shadow and text colours are set here on every call: black shadow, white text.
        shadowColor = 0;
        textColor = 0xffffff;

        int textY = oy
                + ((int) bottomBarHeight - (int) itemFont.getHeight()) / 2;

        // The menu label is centred in the left third when it fits: at width 240 with cbw 50, x =
        // (80-50-2)/2 = 14; otherwise it is pinned 2 pixels from the edge.
        int textX = (getWidth() / 3 - cbw - 4) > 1 ? (getWidth() / 3 - cbw - 2)
                / 2 : leftInset;

        g.setColor(shadowColor);
        g.drawString(menuText, textX + 1, textY + 1, Graphics.TOP
                | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(menuText, textX, textY, Graphics.TOP
                | Graphics.LEFT);

        // The right label is centred in the right third when it fits: with rbw 60 at width 240, x
        // = 160+2+(80-64)/2 = 170. Otherwise it is right-aligned 2 pixels from the edge.
        textX = (getWidth() / 3 - rbw - 4) > 1 ? getWidth() / 3 * 2 + 2 + (getWidth() / 3 - rbw - 4)
                / 2 : getWidth() - rbw - 2;
        g.setColor(shadowColor);
        g.drawString(righText, textX + 1, textY + 1, Graphics.TOP
                | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(righText, textX, textY, Graphics.TOP
                | Graphics.LEFT);

        textX = (getWidth() - itemFont.stringWidth(leftText)) / 2;
        g.setColor(shadowColor);
        g.drawString(leftText, textX + 1, textY + 1, Graphics.TOP
                | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(leftText, textX, textY, Graphics.TOP
                | Graphics.LEFT);

        scrollHints();
    }

    /**
     * On the splash only the clip is reset, so no header is drawn over it.
     */
    private void drawHeader(Graphics g) {

        if (splashVisible) {
            g.setClip(0, 0, getWidth(), getHeight());

            return;
        }

        drawBackdrop(g);

        if (headerText == null) {return;}

        int fWidth = textFont.stringWidth(headerText);
        int msgWidth = headerBounds[0] - 17 - 17;
        String visible_text = null;

        // Same hold-then-scroll marquee as the footer, but driven by headerScroll. The offset is
        // clamped to the text length so that substring stays in range.
        if (fWidth > msgWidth) {
            if (headerScroll++ >= headerText.length() + scrollDelay) {
                headerScroll = 0;

            }
            int offset = headerScroll - scrollDelay;

            if (offset < 0) {
                offset = 0;
            }

            if (offset > headerText.length()) {
                offset = headerText.length();
            }

            visible_text = headerText.substring(offset);
        }
        g.setFont(textFont);

        String toDraw = visible_text != null ? visible_text : headerText;
        // Title text is clipped between x 17 and the status icon's x.
        g.setClip(17, 0, headerBounds[0] - 17, getHeight());

        int textY = 0;

        if ((AppUtil.titleBar.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight() > 0) {
            textY = (AppUtil.titleBar.getHeight() - 2) / 2
                    + ((AppUtil.titleBar.getHeight() - 2) / 2 - Font
                    .getDefaultFont().getHeight()) / 2;
        } else {
            textY = (AppUtil.titleBar.getHeight() - 2) / 2;
        }

        g.setColor(0);
        ListView.drawTextWithIcons(g, toDraw, 18, textY + 1);
        g.setColor(0xffffff);
        ListView.drawTextWithIcons(g, toDraw, 17, textY);
        g.setClip(0, 0, getWidth(), headerHeight);

        int logoX = (getWidth()) >> 1;
        int logoY = topMargin;
        g.drawImage(AppUtil.powerButton, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
        // In mode 1, a 17-pixel arrow is taken from statusImage at x 85. The left copy uses
        // transform 2, which mirrors it horizontally, and the right copy is drawn as is. With
        // blinkArrows both are hidden for three ticks out of every six.
        switch (headerMode) {
            case 1:
                if (blinkArrows && animTick % 6 >= 3) {break;}
                g.setClip(2, headerHeight - 17 - topMargin, 17, 17);
                g.drawRegion(AppUtil.statusImage, 85, 0, 17, 17, 2, 2,
                        headerHeight - 17 - topMargin,
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(getWidth() - 2 - 17,
                        headerHeight - 17 - topMargin, 17, 17);
                g.drawRegion(AppUtil.statusImage, 85, 0, 17, 17, 0,
                        getWidth() - 2 - 17,
                        headerHeight - 17 - topMargin,
                        Graphics.TOP | Graphics.LEFT);
                break;
        }

        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Tiles the title bar one pixel column at a time across the width, then paints the status icon
     * at headerBounds when that is set.
     */
    private void drawBackdrop(Graphics g) {
        Image backdropImage = AppUtil.titleBar;

        if (headerBounds != null) {
            int[] labelPoss = headerBounds;
            g.setClip(0, 0, getWidth(), getHeight());

            for (int x = 0; x < getWidth(); x++) {
                g.drawImage(backdropImage, x, 0, 0);
            }

            g.translate(labelPoss[0], labelPoss[1]);
            RecordStorage.paintStatusIcon(g);
            g.translate(-labelPoss[0], -labelPoss[1]);

            g.setClip(0, 0, getWidth(), getHeight());
        } else {
            g.setClip(0, 0, getWidth(), getHeight());

            for (int x = 0; x < getWidth(); x++) {
                g.drawImage(backdropImage, x, 0, 0);
            }

            g.setColor(0);
        }

        // Timer icon frames are 17-pixel strips 15 to 18 of statusImage; at animTick 6 the frame
        // is 17, taken from x 289.
        if (timerActive) {
            int[] iconPoss = new int[2];

            iconPoss[0] = headerBounds[0] + 17 + 1;
            iconPoss[1] = headerBounds[1] + 5;

            int spriteIndex = animTick % 4 + 15;
            int srcX = spriteIndex * 17;

            g.translate(iconPoss[0], iconPoss[1]);
            g.setClip(0, 0, 17, 17);
            g.drawImage(AppUtil.statusImage, 0 - srcX, 0,
                    Graphics.TOP | Graphics.LEFT);
            g.translate(-iconPoss[0], -iconPoss[1]);
            g.setClip(0, 0, getWidth(), getHeight());

            // Fires event 0x2f once after startTimer's frame count; at the default 100 ms
            // interval, 50 frames is about 5 seconds.
            if (pendingTimeout && animTick >= pendingTimeoutFrames) {
                pendingTimeout = false;
                controller.handleEvent((byte) 0x2f, (Object) null);
            }
        }
    }

    /**
     * Inserts a menu binding at pos, shifting later slots right; for example, inserting X at 1
     * into [A,B,C] gives [A,X,B,C]. An already-present binding, a pos past keyCount or a full
     * table leaves everything unchanged.
     */
    public final void insertKey(char c, int pos) {
        if (!isReady()) return;

        if (pos <= keyCount && keyCount < 30) {

            int encoded = AppUtil.combineChars(c, (byte) KEY_MENU_INDEX);

            for (int i = 0; i < keyCount; i++) {
                if (encoded == keyBindings[i]) return;
            }

            for (int i = keyCount; i >= pos + 1; i--) {
                keyBindings[i] = keyBindings[i - 1];
            }
            keyBindings[pos] = encoded;

            keyCount++;
            listWidget = null;

            return;
        }
    }

    public final boolean hasWrappedText() {
        if (wrappedLines != null) return true;
        return false;
    }

    public final void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    /**
     * Dispatch order: the long-press filter, the options menu, header arrows in mode 1, grid
     * moves, soft keys, then the selected component or the controller. Each stage returns once it
     * handles the key.
     */
    private void handleKey(int keyCode) {
        try {
            int action = 0;
            int vkChar = 0;

            try {
                // A failure in getGameAction is replaced by a code that matches no Canvas action.
                action = getGameAction(keyCode);
            } catch (Exception e) {
                action = 0x3e7;
            }

            // While a long press is pending, every key other than -6 and -7 is swallowed.
            if (longPressPending && keyCode != -6 && keyCode != -7) {
                return;
            }

            if (optionsMenuOpen) {
                // FIRE behaves like -6 in the menu, sending the highlighted slot's binding to the
                // controller. -7 closes the menu without sending anything, and any other key goes
                // to the list.
                if (action == Canvas.FIRE) {
                    keyCode = -6;
                }
                switch (keyCode) {
                    case -6:
                        optionsMenuOpen = false;

                        if (controller != null) {
                            int selected = getListSelection();
                            controller.handleEvent(keyBindings[selected], 0);
                        }
                        listWidget = null;
                        repaint();
                        break;

                    case -7:
                        optionsMenuOpen = false;
                        listWidget = null;
                        repaint();
                        return;

                    default:
                        if (listWidget != null) {
                            this.listWidget.setScrollOffset(keyCode);
                        }
                        break;
                }
                return;
            }

            // Header arrow presses send events built from 'F' (left) and 'G' (right), ahead of
            // grid handling.
            if (headerMode == 1 && headerText != null) {

                if (keyCode == Canvas.LEFT || keyCode == -3) {
                    int lftKey = AppUtil.combineChars('F', (byte) 0);
                    controller.handleEvent(lftKey, 0);
                    return;

                } else if (keyCode == Canvas.RIGHT || keyCode == -4) {
                    int rightKey = AppUtil.combineChars('G', (byte) 0);
                    controller.handleEvent(rightKey, 0);
                    return;
                }
            }

            // Arrow keys move the grid cursor and wrap at the edges: left from column 0 goes to
            // gridColumns-1, and down from the last row returns to row 0.
            if (gridMode) {
                if (action == Canvas.LEFT || keyCode == -3) {
                    if (cursorColumn > 0) {
                        cursorColumn--;
                    } else {
                        cursorColumn = gridColumns - 1;
                    }
                    repaint();
                    return;
                } else if (action == Canvas.RIGHT || keyCode == -4) {
                    if (cursorColumn < gridColumns - 1) {
                        cursorColumn++;
                    } else {
                        cursorColumn = 0;
                    }
                    repaint();
                    return;
                } else if (action == Canvas.UP || keyCode == -1) {
                    if (cursorRow > 0) {
                        cursorRow--;
                    } else {
                        cursorRow = gridRows - 1;
                    }
                    repaint();
                    return;
                } else if (action == Canvas.DOWN || keyCode == -2) {
                    if (cursorRow < gridRows - 1) {
                        cursorRow++;
                    } else {
                        cursorRow = 0;
                    }
                    repaint();
                    return;
                }
            }

            // Soft keys are handled only while the bar is shown, that is, while at least one
            // binding exists.
            if (getBottomBarHeight() != 0) {
                switch (keyCode) {
                    case -8:

                        int del = findKeyForChar('\017');
                        if (del != 0xffff) controller.handleEvent(del, 0);

                        break;

                    // Tries three characters in turn and sends the first binding found.
                    case -11:

                        int deletionKey = findKeyForChar('\005');

                        if (deletionKey != 0xffff) {
                            controller.handleEvent(deletionKey, 0);
                            break;
                        }

                        deletionKey = findKeyForChar('^');

                        if (deletionKey != 0xffff) {
                            controller.handleEvent(deletionKey, 0);
                            break;
                        }

                        deletionKey = findKeyForChar('\026');

                        if (deletionKey != 0xffff) {
                            controller.handleEvent(deletionKey, 0);
                            break;
                        }

                        break;

                    case -5:
                        if (controller != null && leftKey != NO_KEY) {
                            controller.handleEvent(leftKey, 0);
                            repaint();
                            return;
                        }
                        break;

                    case -7:
                        if (controller != null && rightKey != NO_KEY) {
                            controller.handleEvent(rightKey, 0);
                            return;
                        }
                        break;

                    // A single binding is sent directly. Several bindings open the options menu,
                    // which the next paint builds from keyBindings.
                    case -6:
                        if (keyCount <= 0) return;

                        if (keyCount == 1) {
                            if (controller != null) {
                                controller.handleEvent(keyBindings[0], 0);
                            }
                        } else {
                            optionsMenuOpen = true;
                        }

                        repaint();
                        return;
                }
            }
            if (gridMode) {return;}
            // The selected component gets the key both as a scroll step and as a key press.
            // Without one, the raw key code goes to the controller.
            if ((selectedItem >= 0 && itemCount > 0) && items != null) {
                CanvasComponent item = items[selectedItem];

                if (item != null) {
                    item.setScrollOffset(keyCode);
                    item.handleKey(keyCode);
                }
                return;
            } else {
                controller.onKeyPressed(keyCode);

                return;
            }
        } catch (Throwable e) {
            String err = "KE: " + e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Only key releases restart the idle clock; presses and repeats do not.
     */
    public final void keyReleased(int keyCode) {
        if (idleTimerEnabled) {
            resetInputTimer();
        }
    }

    /**
     * Only up and down auto-repeat, replayed through keyPressed, so holding them keeps scrolling
     * lists and grid rows; no key repeats while the options menu is open.
     */
    public final void keyRepeated(int keyCode) {
        if (optionsMenuOpen) return;

        int gameAction = getGameAction(keyCode);

        switch (gameAction) {
            case Canvas.DOWN:
            case Canvas.UP:
                keyPressed(keyCode);
                return;
        }
    }

    public final void paint(Graphics g) {
        Throwable e;
        try {
            // The options menu replaces the whole frame, including the header and the body.
            wasOptionsOpen = optionsMenuOpen;

            if (optionsMenuOpen) {
                drawOptionsMenu(g);
                return;
            }

            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0xf3f3f3);
            g.fillRect(0, 0, getWidth(), getHeight());

            drawFrame(g);
            drawSoftKeys(g);

            if (longPressPending) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - longPressStart > 4000) {
                    longPressPending = false;

                    int doneId = AppUtil.combineChars('\u00ed', (byte) 0);

                    controller.handleEvent(doneId, 0);
                }

                // statusArrow holds three equal slices: a left cap, a middle piece and a right
                // cap. With a 48-pixel image at width 250, srcW is 16, repeatCount is (250-32)/16
                // = 13, and the strip is centred at originX (250-32-208)/2 = 5.
                int srcW = AppUtil.statusArrow.getWidth() / 3;
                int originY = (int) AppUtil.titleBar.getHeight();
                int repeatCount = ((int) getWidth() - 2 * srcW) / srcW;
                int originX = (getWidth() - (srcW << 1) - repeatCount
                        * srcW) >> 1;

                g.setClip(originX, originY, srcW,
                        AppUtil.statusArrow.getHeight());
                g.drawImage(AppUtil.statusArrow, originX, originY,
                        Graphics.TOP | Graphics.LEFT);

                int currentX = originX + srcW;

                for (int i = 0; i < repeatCount; i++) {
                    g.setClip(currentX, originY, srcW,
                            AppUtil.statusArrow.getHeight());
                    g.drawImage(AppUtil.statusArrow, currentX - srcW, originY,
                            Graphics.TOP | Graphics.LEFT);
                    currentX += srcW;
                }

                g.setClip(currentX, originY, srcW,
                        AppUtil.statusArrow.getHeight());
                g.drawImage(AppUtil.statusArrow, currentX - 2 * srcW, originY,
                        Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, getWidth(), getHeight());

                g.setColor(0);
                g.drawString(bottomLabel, 19, 5 + originY, Graphics.TOP
                        | Graphics.LEFT);
                g.drawString(topLabel, 19, 22 + originY, Graphics.TOP
                        | Graphics.LEFT);
            }
        } catch (Throwable e3) {
            // Painting errors are printed and their text is kept in messages[0] rather than
            // thrown.
            e = e3;
            e.printStackTrace();

            String msgString = "EP: " + e.getMessage();
            messages[0] = msgString;
        }
    }

    /**
     * Builds the Commands with localized labels; none is added to the canvas here.
     */
    public final void createCommands() {
        backCommand = new Command(LanguageStrings.uiLabels[31],
                Command.OK, 1);
        okCommand = new Command(LanguageStrings.uiLabels[22], Command.CANCEL, 2);
        cancelCommand = new Command(LanguageStrings.uiLabels[5], Command.BACK, 2);
        helpCommand = new Command(LanguageStrings.uiLabels[31],
                Command.OK, 1);

        menuCommand = new Command(LanguageStrings.xmsnLabels[4], Command.OK, 1);

        exitCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

        resetCommand = new Command(LanguageStrings.uiLabels[31],
                Command.OK, 1);

        playCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

        pauseCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

        nextCommand = new Command(LanguageStrings.xmsnLabels[18],
                Command.OK, 1);

        closeCommand = new Command(LanguageStrings.xmsnLabels[19],
                Command.CANCEL, 1);

        saveCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

        retryCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

        startCommand = new Command(LanguageStrings.xmsnLabels[5],
                Command.OK, 1);

    }

    /**
     * scrollDelay is static, so this removes the hold at the start of both marquees on every
     * canvas.
     */
    public static void resetScrollDelay() {
        scrollDelay = 0;
    }

    /**
     * Removes from the canvas every Command listed in commandList and empties the list. It then
     * allocates a fresh 30-slot table filled with NO_KEY and clears the left and right bindings,
     * which hides the soft-key bar.
     */
    public final void resetKeys() {
        if (commandList != null) {
            int size = commandList.size();

            for (int i = 0; i < size; i++) {
                this.removeCommand((Command) commandList.elementAt(i));
            }
            commandList.removeAllElements();
        }

        keyCount = 0;

        keyBindings = new int[30];

        for (int i = 0; i < 30; i++) {
            keyBindings[i] = NO_KEY;
        }

        rightKey = NO_KEY;
        leftKey = NO_KEY;
        listWidget = null;
    }

    /**
     * Calls tick on each component before dropping it, then turns off the header, the progress
     * dialog, the message block and the splash. gridMode, the key bindings and footerText are left
     * as they are.
     */
    public final void clearItems() {
        for (int i = 0; i < itemCount; i++) {
            items[i].tick();
            items[i] = null;
        }

        items = null;
        selectedItem = -1;
        itemsAdded = 0;
        itemCount = 0;
        headerText = null;
        wrappedLines = null;

        messageLines = null;
        messageTitle = null;
        progressVisible = false;
        statusMessage = null;
        splashVisible = false;
    }

    /**
     * Removes a menu binding and shifts later slots left; for example, removing X from [A,X,B,C]
     * gives [A,B,C] with NO_KEY in slot 3. A left or right binding is cleared only when it equals
     * the given one, and no match changes nothing.
     */
    public final void unbindKey(int c, byte type) {
        int mapped = AppUtil.combineChars((char) c, type);
        int i;

        switch (type) {
            case KEY_MENU_INDEX:
                for (i = 0; i < keyCount; i++) {
                    if (mapped == keyBindings[i]) {
                        for (int j = i; j < keyCount - 1; j++) {
                            keyBindings[j] = keyBindings[j + 1];
                        }

                        keyBindings[keyCount - 1] = NO_KEY;
                        keyCount--;
                        listWidget = null;
                        return;
                    }
                }
                break;

            case KEY_LEFT_INDEX:
                if (mapped == leftKey) {
                    leftKey = NO_KEY;
                    return;
                }
                break;

            case KEY_RIGHT_INDEX:
                if (mapped == rightKey) {
                    rightKey = NO_KEY;
                    return;
                }
        }
    }

    public final void resetInputTimer() {
        if (idleTimerEnabled) {
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * The loop repaints once more than frameIntervalMs has passed and otherwise sleeps the
     * remainder; at 100 ms, 40 ms after a frame it sleeps 60 ms.
     */
    public final void run() {
        long now = System.currentTimeMillis();

        long prev = 0;
        long last = now;

        while (running) {
            now = System.currentTimeMillis();

            // The idle clock is reset before the event is sent, so a timeout fires once per period
            // rather than on every loop.
            if (idleTimerEnabled && !inputLocked) {
                if (isInputTimedOut(now)) {
                    resetInputTimer();

                    int attnId = AppUtil.combineChars('\f', (byte) 0);

                    controller.handleEvent(attnId, 0);
                }
            }

            int timePassed = (int) (now - last);

            if (timePassed > frameIntervalMs) {
                repaint();
                animTick++;
                last = now;
            } else {
                try {
                    Thread.sleep(frameIntervalMs - timePassed);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Must follow setHeader because it reads headerHeight. At width 240 with a 16-pixel font, a
     * 34-pixel header and topMargin 3, the bounds are {197, 10, 205, 26}.
     */
    public final void setHeaderBounds(boolean set) {
        if (!set) {
            headerBounds = null;
            return;
        }
        int[] bounds = new int[4];

        bounds[2] = getWidth() - 17 - textFont.getHeight() - 2;
        bounds[0] = bounds[2] - 10 + 2;
        bounds[1] = headerHeight - 17 - topMargin - 4;
        bounds[3] = bounds[1] + 17 - 1;
        headerBounds = bounds;
    }

    /**
     * Text wider than the strip's inner width minus 17 pixels and "..". It is cut to the longest
     * prefix that stays under that width, and ".." is appended.
     */
    public final void setTopLabel(String text) {
        String shortened = "";
        int strWidth = AppUtil.statusArrow.getWidth() / 3;

        int repeatCount = ((int) getWidth() - 2 * strWidth) / strWidth;
        int originX = (getWidth() - (strWidth << 1) - repeatCount * strWidth) >> 1;
        int len = getWidth() - 2 * originX - 17 - textFont.stringWidth("..");

        if (textFont.stringWidth(text) > len) {
            for (int i = 1; i <= text.length(); i++) {
                if (textFont.stringWidth(text.substring(0, i)) >= len) {
                    shortened = text.substring(0, i - 1);
                    break;
                }
            }
        }

        if (textFont.stringWidth(text) > len) {
            topLabel = shortened + "..";
        } else {
            topLabel = text;
        }
    }

    /**
     * uiLabels[24] is always appended, and its width is reserved in the limit together with "..".
     */
    public final void setBottomLabel(String text) {
        int strWidth = AppUtil.statusArrow.getWidth() / 3;

        int repeatCount = ((int) getWidth() - 2 * strWidth) / strWidth;
        int originX = (getWidth() - (strWidth << 1) - repeatCount * strWidth) >> 1;
        int len = getWidth() - 2 * originX - 17
                - textFont.stringWidth("..".concat(LanguageStrings.uiLabels[24]));

        boolean shortened = textFont.stringWidth(text) > len;
        if (shortened) {
            for (int i = 1; i < text.length(); i++) {
                if (textFont.stringWidth(text.substring(0, i + 1)) >= len) {
                    text = text.substring(0, i);
                }
            }
        }

        if (shortened) {
            bottomLabel = text + ".." + LanguageStrings.uiLabels[24];
        } else {
            bottomLabel = text + LanguageStrings.uiLabels[24];
        }
    }

    /**
     * Both are set once by buildBackground and are shared by every canvas.
     */
    private static int progressTrackWidth;
    private static int progressBarHeight;
    /**
     * Ticks the marquees hold their starting text. setFrameInterval makes it one second's worth of
     * frames: 1000/100 = 10.
     */
    public static int scrollDelay = 0;

    /**
     * Values outside 0 to 100 are ignored. serviceRepaints makes the new value show before this
     * returns, even when the caller is busy in a loop.
     */
    public final void setProgress(int percent) {
        if (percent >= 0 && percent <= 100) {
            progressPercent = percent;
            repaint();
            serviceRepaints();
        }

    }

    /**
     * A null argument is ignored. Explicit line breaks are split first, then each line is wrapped
     * to the width minus 5 pixels.
     */
    public final void setWrappedText(String linebreak) {

        if (linebreak == null) return;

        String[] lines = AppUtil.splitLines(linebreak);
        wrappedLines = AppUtil.wrapAll(lines, textFont, getWidth() - 5);

        repaint();
        serviceRepaints();
    }

    /**
     * Setting the long press closes an open options menu through the same path as key -7 and
     * starts the 4000 ms clock that paint checks.
     */
    public final void setLongPress(boolean set) {
        if (set) {
            if (optionsMenuOpen) {
                handleKey(-7);
            }

            longPressStart = System.currentTimeMillis();
        }

        longPressPending = set;
    }

    /**
     * A count of zero or less shows the icon with no timeout. A positive count resets animTick, so
     * the frames are counted from now.
     */
    public final void startTimer(int timer) {
        if (timer <= 0) {
            setTimerActive(true);
            return;
        }
        timerActive = true;
        animTick = 0;
        pendingTimeoutFrames = timer;
        pendingTimeout = true;
    }

    /**
     * Shows or hides the timer icon and cancels any pending timeout in both cases.
     */
    public final void setTimerActive(boolean timer) {
        this.timerActive = timer;
        pendingTimeout = false;
        pendingTimeoutFrames = 0;
    }

    /**
     * scrollDelay becomes the number of frames per second; for example, an interval of 50 gives
     * 20.
     */
    public final void setFrameInterval(int interval) {
        if (interval > 0) {
            frameIntervalMs = interval;
        }

        MenuCanvas.scrollDelay = 1000 / interval;
    }

    /**
     * A null footerText turns off the footer line in the progress dialog.
     */
    public final void clearTexts() {
        wrappedLines = null;
        statusMessage = null;
        footerText = null;
    }

    public final void clearMessage() {
        messageTitle = null;
        messageLines = null;
    }

    public final void showSplash() {
        splashVisible = true;
    }

    /**
     * Row-major index: column 3 on row 2 with 8 columns gives 3 + 2*8 = 19.
     */
    public final int getCursorIndex() {
        return cursorColumn + cursorRow * gridColumns;
    }

    /**
     * The bar takes no space when no left, right or menu binding exists, which also disables
     * soft-key handling in handleKey.
     */
    public final int getBottomBarHeight() {
        if (rightKey == NO_KEY && leftKey == NO_KEY && keyCount == 0) {return 0;}
        return bottomBarHeight;
    }

    /**
     * Bit 1 means content lies above the view and bit 2 means content lies below it, so the result
     * ranges from 0 to 3.
     */
    private int getScrollFlags() {
        int retVal = 0;
        if (scrollOffset > 0) {
            retVal++;
        }
        if (scrollOffset + getAreaHeight() < getContentHeight()) {
            retVal += 2;
        }
        return retVal;
    }

    /**
     * Static colours that drawSoftKeys overwrites on every call before using them.
     */
    private static int shadowColor = 0xffffff;
    private static int textColor = 0;
    public static int launchCount = 0;
    public String[] messages;
    public Form form;
    /**
     * The last component that drawContent looked at during painting.
     */
    public CanvasComponent currentItem;
    // The session status AccountForm.refreshCanvas copies in for the screen being built.
    public int sessionStatus;

    public final void showNotify() {
    }

}
