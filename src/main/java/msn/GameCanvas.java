package msn;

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

public final class GameCanvas
        extends Canvas
        implements Runnable, CommandListener {

    protected String title;
    protected Form form;
    protected StringItem infoItemTop;
    protected StringItem infoItemBottom;
    protected TextField inputField1, inputField2;
    protected ChoiceGroup optionGroup1, optionGroup2, optionGroup3;

    protected Command selectCommand,
            applyCommand,
            backCommand,
            cancelCommand,
            dismissCommand,
            doneCommand,
            yesCommand,
            extraCommand,
            nextCommand,
            acceptCommand,
            confirmCommand,
            submitCommand,
            saveCommand;


    private ListView scrollList;
    public static boolean listOverlayActive = false;


    protected int leftKeyCode;
    protected int rightKeyCode;

    protected int[] pendingKeys;
    private byte queuedKeyCount;
    private int maxItems = 10;
    private int nextItemId;
    private Widget[] items;
    private int itemCount;
    private int focusedIndex = -1;
    private Widget currentItem;

    public boolean ready = false;
    private String topLine = "";
    private String bottomLine = "";
    private boolean progressActive = false;
    public boolean busy = false;
    private int progress;
    public ChatController actionHandler;

    private static int barHeight;
    private static int barWidth;

    private int viewRow;
    private int viewCol;
    private int countdownFrames = 0;
    private boolean timerArmed = false;
    private int cellCols = 0;
    private int cellRows = 0;
    protected boolean listOpen;
    private String selectionText;
    private boolean bannerVisible = false;
    private static final Font menuFont = AppUtil.defaultFont;
    private String[] textLines;
    private String headerText;
    private String[] bodyLines;
    private String bannerText;
    private boolean gridMode = false;
    private int cursorRow, cursorCol;
    private int textAlign;
    private boolean pressHintVisible;
    private boolean splashVisible;
    private Thread renderThread;
    private boolean running = true;
    private boolean hintPending = false;
    public int tickCount = 0;
    private int frameDelay = 100;
    private long lastActivityTime = System.currentTimeMillis();
    private long bannerStartTime = 0;
    public static int textScrollPadding = 0;
    private boolean messageVisible;
    private int textScrollPos;
    private Font textFont = AppUtil.defaultFont;
    private int selectMode = 0;
    public boolean blinkEnabled = false;
    private static int[] clipRect;
    private SoundPlayer resources = new SoundPlayer();
    public int titleHeight;
    public static int gridCols = 8;
    private static int gridRows = 8;
    private String overlayText = "";
    private boolean idleTimeoutEnabled = false;
    public static int animationFrame = 0;
    private Font infoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int shadowColor = 16777215;
    private int textColor = 0;
    private int cachedLineHeight = -1;
    public static final int softKeyBarHeight =
            AppUtil.frameImage.getHeight();


    public GameCanvas(boolean idleTimeoutEnabled) {
        this.idleTimeoutEnabled = idleTimeoutEnabled;
        this.resetKeys();
        this.createCommands();
        this.setFullScreenMode(true);
        this.ready = true;
        this.renderThread = new Thread(this);
        this.renderThread.start();
        this.buildBarImage();
    }

    public final int addItem(Widget widget, int slot, int row) {
        if (this.itemCount >= this.maxItems) {
            return -1;
        }
        widget.owner = this;
        if (widget.active && this.focusedIndex == -1) {
            this.focusedIndex = this.nextItemId;
        }
        if (this.items == null) {
            this.items = new Widget[this.maxItems];
        }
        this.items[this.itemCount] = widget;
        widget.contentX = slot;
        widget.contentY = row;
        this.nextItemId++;
        this.itemCount++;
        return this.nextItemId - 1;
    }

    public final void assignKey(int packedKey) {
        switch (AppUtil.extractHighByte(packedKey)) {
            case 1: {
                if (this.queuedKeyCount < 30) {
                    this.pendingKeys[this.queuedKeyCount++] = packedKey;
                }
                this.scrollList = null;
                return;
            }
            case 2: {
                this.rightKeyCode = packedKey;
                return;
            }
            case 4: {
                this.leftKeyCode = packedKey;
                return;
            }
        }
    }

    public final void assignKeyChar(char ch, byte mode) {
        int packed = AppUtil.packCharAndByte(ch, mode);
        switch (mode) {
            case 1: {
                if (this.queuedKeyCount < 30) {
                    this.pendingKeys[this.queuedKeyCount++] = packed;
                }
                this.scrollList = null;
                return;
            }
            case 2: {
                this.rightKeyCode = packed;
                return;
            }
            case 4: {
                this.leftKeyCode = packed;
                return;
            }
        }
    }

    public final void setGridMode(boolean use) {
        this.gridMode = use;
        this.cursorCol = 0;
        this.cursorRow = 0;
    }

    public final void setHeaderAndBody(String h, String b) {
        this.headerText = h;
        this.bodyLines = AppUtil.wrapText(b, this.textFont, this.getWidth() - 5);
    }

    public final void showMessage(String text, int align) {
        this.textAlign = align;
        this.setTextLines(text);
        this.messageVisible = true;
    }


    public final int setSelection(int mode, String text) {
        this.selectionText = text;
        this.selectMode = mode;
        if (text != null) {
            this.titleHeight = AppUtil.splashImage.getHeight();
        }
        return this.titleHeight;
    }

    public final void commandAction(Command c, Displayable d) {
    }

    public final void dispose() {
        this.clearItems();
        this.running = false;
        this.textLines = null;
        if (null != this.resources) {
            this.resources.stop();
            this.resources = null;
        }
    }

    private int findKeyCode(char ch) {
        if (AppUtil.intToChar(this.leftKeyCode) == ch) {
            return this.leftKeyCode;
        }
        if (AppUtil.intToChar(this.rightKeyCode) == ch) {
            return this.rightKeyCode;
        }
        for (int i = 0; i < this.queuedKeyCount; ++i) {
            if (AppUtil.intToChar(this.pendingKeys[i]) != ch) continue;
            return this.pendingKeys[i];
        }
        return 65535;
    }

    public final int computeBodyHeight(int h) {
        return h - this.titleHeight - 1 - this.getBottomBarHeight();
    }

    public final int getBodyHeight() {
        return this.computeBodyHeight(this.getHeight());
    }

    public final int getLineHeight() {
        if (this.cachedLineHeight == -1) {
            int h = Font.getDefaultFont().getHeight();
            h = h > 20 ? h : 21;
            this.cachedLineHeight = h;
        }


        return this.cachedLineHeight;
    }

    public final int getCursorIndex() {
        return this.cursorCol + this.cursorRow * gridCols;
    }


    public final int getBottomBarHeight() {
        if (this.leftKeyCode == 32768 && this.rightKeyCode == 32768 && this.queuedKeyCount == 0) {
            return 0;
        }
        return softKeyBarHeight;
    }

    public final SoundPlayer getResources() {
        return this.resources;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final boolean isListOpen() {
        if (this.hasTextLines()) {
            return false;
        }
        return this.listOpen;
    }


    protected final void hideNotify() {
    }

    private void buildBarImage() {
        if (AppUtil.lockImage != null) {
            return;
        }
        try {
            int width;
            barHeight = AppUtil.bubbleImage.getHeight();

            AppUtil.lockImage = Image.createImage(width = this.getWidth() - 10, barHeight);
            Graphics g = AppUtil.lockImage.getGraphics();

            g.setColor(15987699);
            g.fillRect(0, 0, AppUtil.lockImage.getWidth(), AppUtil.lockImage.getHeight());

            barWidth = width - 18;

            // left cap, right cap, then the middle stretched one column at a time
            g.setClip(0, 0, 9, barHeight);
            g.drawImage(AppUtil.bubbleImage, 0, 0, 20);
            g.translate(width - 9, 0);
            g.setClip(0, 0, 9, barHeight);
            g.drawImage(AppUtil.bubbleImage, -9, 0, 20);
            g.translate(-(width - 9), 0);
            g.translate(8, 0);

            int n = width - 17;
            for (int i = 0; i < n; ++i) {
                g.translate(1, 0);
                g.setClip(0, 0, 1, barHeight);
                g.drawImage(AppUtil.bubbleImage, -9, 0, 20);
            }
            return;
        } catch (Exception exception) {
            return;
        }
    }


    public final void createCommands() {
        this.yesCommand = new Command(LanguageResources.uiLabels[31], 4, 1);
        this.cancelCommand = new Command(LanguageResources.uiLabels[22], 3, 2);
        this.backCommand = new Command(LanguageResources.uiLabels[5], 2, 2);
        this.confirmCommand = new Command(LanguageResources.uiLabels[31], 4, 1);
        new Command(LanguageResources.xmsnLabels[4], 4, 1);
        this.nextCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
        this.acceptCommand = new Command(LanguageResources.uiLabels[31], 4, 1);
        this.submitCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
        this.doneCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
        this.dismissCommand = new Command(LanguageResources.xmsnLabels[19], 3, 1);
        this.applyCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
        this.saveCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
        this.selectCommand = new Command(LanguageResources.xmsnLabels[5], 4, 1);
    }

    public final void insertKey(char k, int pos) {
        if (this.queuedKeyCount >= 30) {
            return;
        }
        int keyCode = AppUtil.packCharAndByte(k, (byte) 1);
        for (int i = 0; i < this.queuedKeyCount; ++i) {
            if (keyCode != this.pendingKeys[i]) continue;
            return;
        }
        for (int i = this.queuedKeyCount; i >= pos + 1; --i) {
            this.pendingKeys[i] = this.pendingKeys[i - 1];
        }
        this.pendingKeys[pos] = keyCode;
        ++this.queuedKeyCount;
        this.scrollList = null;
    }

    public final boolean getGridMode() {
        return this.gridMode;
    }


    public final boolean hasTextLines() {
        if (this.textLines != null) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        this.handleKey(keyCode);
    }

    private void handleKey(int keyCode) {
        try {
            int gameAction;
            int handleIndex = 0;
            int cellByte = 0;
            try {
                gameAction = this.getGameAction(keyCode);
            } catch (Exception e) {
                gameAction = 999;
            }

            if (this.pressHintVisible) {
                if (keyCode != -6 && keyCode != -7) { // only the soft keys are handled while the hint is shown
                    return;
                }
            }
            if (this.listOpen) {
                if (gameAction == 8) {
                    keyCode = -6;
                }

                switch (keyCode) {
                    case -7: {
                        this.listOpen = false;
                        this.scrollList = null;
                        this.repaint();
                        break;
                    }
                    case -6: {
                        this.listOpen = false;
                        if (this.actionHandler != null) {
                            this.actionHandler.dispatchAction(this.pendingKeys[this.scrollList.getSelectedIndex()], 0);
                        }
                        this.scrollList = null;
                        this.repaint();
                        break;
                    }
                    default: {
                        if (this.scrollList != null) {
                            this.scrollList.handleKey(keyCode);
                            this.repaint();
                            break;
                        }
                        break;
                    }
                }
                return;
            }
            if (this.selectMode == 1 && this.selectionText != null) {
                if (keyCode == 2 || keyCode == -3) {
                    handleIndex = AppUtil.packCharAndByte('F', (byte) 0);
                    this.actionHandler.dispatchAction(handleIndex, 0);
                    return;
                }
                if (keyCode == 5 || keyCode == -4) {
                    handleIndex = AppUtil.packCharAndByte('G', (byte) 0);
                    this.actionHandler.dispatchAction(handleIndex, 0);
                    return;
                }
            }
            if (this.gridMode) {
                if (keyCode == 2 || keyCode == -3) {
                    if (this.cursorCol > 0) {
                        --this.cursorCol;
                    } else {
                        this.cursorCol = gridCols - 1;
                    }
                    this.repaint();
                    return;
                }
                if (keyCode == 5 || keyCode == -4) {
                    if (this.cursorCol < gridCols - 1) {
                        ++this.cursorCol;
                    } else {
                        this.cursorCol = 0;
                    }
                    this.repaint();
                    return;
                }
                if (keyCode == 1 || keyCode == -1) {
                    if (this.cursorRow > 0) {
                        --this.cursorRow;
                    } else {
                        this.cursorRow = gridRows - 1;
                    }
                    this.repaint();
                    return;
                }
                if (keyCode == 6 || keyCode == -2) {
                    if (this.cursorRow < gridRows - 1) {
                        ++this.cursorRow;
                    } else {
                        this.cursorRow = 0;
                    }
                    this.repaint();
                    return;
                }
            }
            if (this.getBottomBarHeight() != 0) {
                switch (keyCode) {
                    case -11: {
                        if ((cellByte = this.findKeyCode('\u0005')) != 65535) {
                            this.actionHandler.dispatchAction(cellByte, 0);
                            break;
                        }
                        if ((cellByte = this.findKeyCode('^')) != 65535) {
                            this.actionHandler.dispatchAction(cellByte, 0);
                            break;
                        }
                        if ((cellByte = this.findKeyCode('\u0016')) == 65535) break;
                        this.actionHandler.dispatchAction(cellByte, 0);
                        break;
                    }
                    case -8: {
                        if ((cellByte = this.findKeyCode('\u000f')) == 65535) break;
                        this.actionHandler.dispatchAction(cellByte, 0);
                        break;
                    }
                    case -7: {
                        if (this.actionHandler == null || this.leftKeyCode == 32768) break;
                        this.actionHandler.dispatchAction(this.leftKeyCode, 0);
                        return;
                    }
                    case -6: {
                        if (this.queuedKeyCount <= 0) {
                            return;
                        }
                        if (this.queuedKeyCount == 1) {
                            if (this.actionHandler != null) {
                                this.actionHandler.dispatchAction(this.pendingKeys[0], 0);
                            }
                        } else {
                            this.listOpen = true;
                        }
                        this.repaint();
                        return;
                    }
                    case -5: {
                        if (this.actionHandler == null || this.rightKeyCode == 32768) break;
                        this.actionHandler.dispatchAction(this.rightKeyCode, 0);
                        this.repaint();
                        return;
                    }
                }
            }
            if (this.gridMode) {
                return;
            }
            if (this.focusedIndex >= 0 && this.itemCount > 0 && this.items != null) {
                Widget currentItem;
                if ((currentItem = this.items[this.focusedIndex]) != null) {
                    currentItem.handleKey(keyCode);
                    currentItem.handleKeyEvent(keyCode);
                }
                return;
            }
            this.actionHandler.handleKey(keyCode);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }


    public final void keyReleased(int keyCode) {
        if (this.idleTimeoutEnabled) {
            this.recordActivity();
        }
    }


    protected final void keyRepeated(int keyCode) {
        if (this.listOpen) {
            return;
        }
        switch (this.getGameAction(keyCode)) {
            case 1:
            case 6: {
                this.handleKey(keyCode);
            }
        }
    }


    public final void paint(Graphics g) {
        g.setFont(Font.getFont(0, 0, 8));
        try {
            if ((listOverlayActive = this.listOpen) == true) {


                GameCanvas canvas;

                canvas = this;
                if (canvas.scrollList == null) {

                    String string = "";
                    int[] n = new int[30];
                    for (int i = 0; i < n.length; ++i) {
                        n[i] = 14;
                    }
                    for (int i = 0; i < canvas.pendingKeys.length; ++i) {
                        if (canvas.pendingKeys[i] == 32768) continue;
                        string = string + AppUtil.getGlyphText(canvas.pendingKeys[i]) + "\n";
                    }
                    String[] strings = AppUtil.splitLines(string == "" ? "" : string.substring(0, string.length() - 1));
                    canvas.scrollList = new ListView(canvas.getWidth(), canvas.getHeight() - canvas.titleHeight - softKeyBarHeight, canvas.getLineHeight(), canvas.getLineHeight(), AppUtil.defaultFont, strings, n);
                    canvas.scrollList.markPending();
                    canvas.scrollList.originX = 0;
                    canvas.scrollList.originY = 0 + canvas.titleHeight;
                    canvas.scrollList.hide();
                    canvas.scrollList.setTextColor(16777215);
                    canvas.scrollList.setHighlightColor(16763904);
                    canvas.scrollList.resetWidth();
                }
                g.setColor(15987699);
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                canvas.drawBackground(g);
                g.drawImage(AppUtil.shadowImage, canvas.getWidth() / 2, 0, 17);
                String string = LanguageResources.uiLabels[32];
                g.setFont(menuFont);
                int n = menuFont.getHeight();
                int n2 = (AppUtil.splashImage.getHeight() - 2) / 2;
                if (n2 - Font.getDefaultFont().getHeight() > 0) {
                    n2 += (n2 - Font.getDefaultFont().getHeight()) / 2;
                }
                g.setColor(16777215);
                g.drawString(string, 19, n2 + 1, 0);
                g.setColor(0);
                g.drawString(string, 18, n2, 0);
                canvas.scrollList.owner = canvas;
                canvas.scrollList.paint(g);
                canvas.drawSoftKeys(g);
                return;
            }
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(15987699);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(15987699);
            g.fillRect(0, this.titleHeight, this.getWidth(), this.getHeight() - this.titleHeight - this.getBottomBarHeight());
            g.setColor(16777215);
            g.fillRect(0, this.titleHeight, this.getWidth(), this.getHeight());
            if (null != AppUtil.arrowImage) {
                g.drawImage(AppUtil.arrowImage, this.getWidth(), this.getHeight() - this.getBottomBarHeight(), 40);
            }
            this.drawOverlay(g);
            if (!this.splashVisible) {
                this.drawBackground(g);
                if (null != this.selectionText) {
                    String string = null;
                    // scroll the title text when it does not fit
                    if (this.textFont.stringWidth(this.selectionText) > clipRect[0] - 17 - 17) {
                        if (this.textScrollPos++ >= this.selectionText.length() + textScrollPadding) {
                            this.textScrollPos = 0;
                        }
                        int n = this.textScrollPos - textScrollPadding;
                        n = n < 0 ? 0 : n;
                        n = n > this.selectionText.length() ? this.selectionText.length() : (n < 0 ? 0 : n);
                        string = this.selectionText.substring(n);
                    }
                    g.setFont(this.textFont);
                    String string2 = string != null ? string : this.selectionText;
                    g.setClip(17, 0, clipRect[0] - 17, this.getHeight());
                    int n = (AppUtil.splashImage.getHeight() - 2) / 2;
                    if (n - Font.getDefaultFont().getHeight() > 0) {
                        n += (n - Font.getDefaultFont().getHeight()) / 2;
                    }
                    g.setColor(16777215);
                    ListView.drawRichString(g, string2, 18, n + 1);
                    g.setColor(0);
                    ListView.drawRichString(g, string2, 17, n);
                    g.setClip(0, 0, this.getWidth(), this.titleHeight);
                    g.drawImage(AppUtil.shadowImage, this.getWidth() >> 1, 0, 17);
                    switch (this.selectMode) {
                        case 1: {
                            if (this.blinkEnabled && this.tickCount % 6 >= 3) break;
                            int n3 = AppUtil.shadowImage.getHeight() + (AppUtil.splashImage.getHeight() - AppUtil.shadowImage.getHeight() - 17) / 2;
                            g.setClip(2, n3, 17, 17);
                            AppUtil.drawRegion(g, AppUtil.starImage, 85, 0, 17, 17, 2, 2, n3, 20);
                            g.setClip(this.getWidth() - 2 - 17, n3, 17, 17);
                            AppUtil.drawRegion(g, AppUtil.starImage, 85, 0, 17, 17, 0, this.getWidth() - 2 - 17, n3, 20);
                            break;
                        }
                    }
                    g.setClip(0, 0, this.getWidth(), this.getHeight());
                }
            } else {
                g.setClip(0, 0, this.getWidth(), this.getHeight());
            }
            this.drawSoftKeys(g);

            if (this.bannerVisible) {
                long now = System.currentTimeMillis();
                if (now - this.bannerStartTime > 4000L) {
                    this.bannerVisible = false;
                }
                int n = g.getFont().stringWidth("ABC") + 10;
                int n2 = this.getHeight() - this.getBottomBarHeight() * 3;
                n2 -= 4;
                g.setClip(2, n2, n, g.getFont().getHeight() + 6);
                g.drawImage(AppUtil.buttonImage, -8, n2 - 4, 20);
                g.setClip(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0);
                int n3 = 2;
                n3 += (n - g.getFont().stringWidth(this.bannerText)) / 2;
                g.drawString(this.bannerText, n3, n2 + 5, 20);
            }
            if (this.pressHintVisible) {
                long now = System.currentTimeMillis();
                if (now - this.bannerStartTime > 4000L) {
                    this.pressHintVisible = false;
                    int handlerValue = AppUtil.packCharAndByte('\u00ed', (byte) 0);
                    this.actionHandler.dispatchAction(handlerValue, 0);
                }
                int n = AppUtil.buttonImage.getWidth() / 3;
                int n4 = AppUtil.splashImage.getHeight();
                int n5 = (this.getWidth() - (n << 1)) / n;
                int n6 = this.getWidth() - (n << 1);
                int n7 = n6 - n5 * n >> 1;
                g.setClip(n7, n4, n, AppUtil.buttonImage.getHeight());
                g.drawImage(AppUtil.buttonImage, n7, n4, 20);
                int n8 = n7 + n;
                for (int i = 0; i < n5; ++i) {
                    g.setClip(n8, n4, n, AppUtil.buttonImage.getHeight());
                    g.drawImage(AppUtil.buttonImage, n8 - n, n4, 20);
                    n8 += n;
                }
                g.setClip(n8, n4, n, AppUtil.buttonImage.getHeight());
                g.drawImage(AppUtil.buttonImage, n8 - (n << 1), n4, 20);
                g.setClip(0, 0, this.getWidth(), this.getHeight());
                g.setColor(0);
                g.drawString(this.topLine, 22, n4 + 5, 20);
                g.drawString(this.bottomLine, 22, n4 + 25, 20);
            }
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }


    private void drawSoftKeys(Graphics g) {
        int n;
        if (this.getBottomBarHeight() == 0) {
            return;
        }
        String string = "";
        String string2 = "";
        String string3 = "";
        if (this.listOpen) {
            string3 = LanguageResources.uiLabels[23];
            string2 = "";
            string = LanguageResources.uiLabels[22];
        } else {
            if (this.queuedKeyCount == 1) {
                string3 = AppUtil.getGlyphText(this.pendingKeys[0]);
            } else if (this.queuedKeyCount != 0) {
                string3 = this.pressHintVisible ? LanguageResources.uiLabels[236] : LanguageResources.uiLabels[32];
            } else {
                string3 = "";
            }
            string2 = this.rightKeyCode != 32768 ? AppUtil.getGlyphText(this.rightKeyCode) : "";
            string = this.leftKeyCode != 32768 ? AppUtil.getGlyphText(this.leftKeyCode) : "";
        }
        g.setFont(menuFont);
        int n2 = menuFont.stringWidth(string3);
        int n3 = menuFont.stringWidth(string);
        int n4 = this.getHeight() - softKeyBarHeight;
        int n5 = this.getWidth() / 3 <= n2 + 1 ? n2 + 1 : this.getWidth() / 3;
        int n6 = this.getWidth() / 3 <= n3 + 3 ? this.getWidth() - n3 - 4 : (this.getWidth() << 1) / 3;
        for (n = 0; n < this.getWidth(); ++n) {
            if (n5 == n || n6 == n) {
                g.setColor(0);
                g.drawLine(n, n4, n, this.getHeight());
                continue;
            }
            if (n5 + 1 == n || n6 + 1 == n) {
                g.setColor(16777215);
                g.drawLine(n, n4, n, this.getHeight());
                continue;
            }
            g.drawImage(AppUtil.frameImage, n, n4, 0);
        }
        this.shadowColor = 0;
        this.textColor = 16777215;
        n = 2;
        n4 += (softKeyBarHeight - menuFont.getHeight()) / 2;
        n = this.getWidth() / 3 - n2 - 4 > 1 ? (this.getWidth() / 3 - n2 - 2) / 2 : 2;
        g.setColor(this.shadowColor);
        g.drawString(string3, n + 1, n4 + 1, 20);
        g.setColor(this.textColor);
        g.drawString(string3, n, n4, 20);
        n = this.getWidth() / 3 - n3 - 4 > 1 ? (this.getWidth() / 3 << 1) + 2 + (this.getWidth() / 3 - n3 - 4) / 2 : this.getWidth() - n3 - 2;
        g.setColor(this.shadowColor);
        g.drawString(string, n + 1, n4 + 1, 20);
        g.setColor(this.textColor);
        g.drawString(string, n, n4, 20);
        n = (this.getWidth() - menuFont.stringWidth(string2)) / 2;
        g.setColor(this.shadowColor);
        g.drawString(string2, n + 1, n4 + 1, 20);
        g.setColor(this.textColor);
        g.drawString(string2, n, n4, 20);
    }

    private void drawOverlay(Graphics g) {
        int n;
        if (this.splashVisible) {

            g.setClip(0, 0, this.getWidth(), this.getHeight());
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            int n3 = (this.getWidth() - AppUtil.splashWidth) / 2;
            int n4 = (this.getHeight() - AppUtil.retryCount) / 2;

            int top = n4 - infoFont.getHeight();
            g.drawImage(AppUtil.headerImage, n3, top, 20);

            g.drawImage(AppUtil.emoticonImage, n3, n4 + 105, 20);
            g.drawImage(AppUtil.logoImage, n3, n4 + AppUtil.retryCount, 36);

            g.setFont(infoFont);
            g.setColor(0);

            n3 = (this.getWidth() - AppUtil.headerImage.getWidth()) / 2;
            int textY = top - 15 + 105;


            String left = "v." + AppUtil.getAppVersion();
            String right = "PID: " + AppUtil.getMidlet().getAppProperty("PID");
            g.drawString(left, n3 + 95, textY, 20);

            g.drawString(right, n3 + 95, textY + infoFont.getHeight(), 20);

        }




        if (this.messageVisible) {
            int translateX = g.getTranslateX();
            int translateY = g.getTranslateY();
            n = 0;
            int n5 = this.titleHeight + (this.getBodyHeight() - 26) / 2;
            g.drawImage(AppUtil.lockImage, 5, n5, 20);
            g.setColor(0);
            this.selectionText = LanguageResources.uiLabels[1 == AppUtil.selectedIndex ? 243 : 21];


            n = this.progress;
            if (n != 0) {

                // fill the progress bar: left cap, stretched middle, right cap
                n = barWidth * n / 100;
                g.translate(5, n5);
                g.setClip(0, 0, 9, barHeight);
                g.drawImage(AppUtil.bubbleImage, -9 - 9, 0, 20);

                g.translate(8, 0);
                for (int i = 0; i < n; ++i) {
                    g.translate(1, 0);
                    g.setClip(0, 0, 1, barHeight);
                    g.drawImage(AppUtil.bubbleImage, -9 - 9 - 9, 0, 20);
                }

                g.translate(1, 0);
                g.setClip(0, 0, 9, barHeight);
                g.drawImage(AppUtil.bubbleImage, -9 - 9 - 9, 0, 20);

                g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
            }
            g.setColor(0);
            g.setClip(0, 0, this.getWidth(), this.getHeight());

            n = (this.getWidth() - AppUtil.boxImage.getWidth()) / 2;
            int n6 = (this.getHeight() - AppUtil.boxImage.getHeight()) / 3 - 10;
            g.drawImage(AppUtil.boxImage, n, n6, 20);

            int n9 = g.getFont().getHeight() > AppUtil.bubbleImage.getHeight() ? n5 : n5 + (AppUtil.bubbleImage.getHeight() - g.getFont().getHeight()) / 2;


            n = this.getWidth() - 10 - g.getFont().stringWidth("100% ");
            g.drawString(new StringBuffer().append("").append(this.progress).append("%").toString(), n, n9, 20);
            if (this.textLines != null && this.textLines.length != 0) {

                int n7 = 0;
                n = n7;
                switch (this.textAlign) {
                    case 1: {
                        n = n5 - (g.getFont().getHeight() + 5) * this.textLines.length;
                        break;
                    }
                    case 2: {
                        n = n5 + 5 + barHeight;
                        break;
                    }
                }
                for (int i = 0; i < this.textLines.length; ++i) {
                    g.drawString(this.textLines[i], 10, n, 20);
                    n += g.getFont().getHeight();
                }
                if (this.overlayText != null) {
                    n5 -= g.getFont().getHeight() + 5;
                    Font font = g.getFont();
                    String string2 = null;
                    if (font.stringWidth(this.overlayText) > this.getWidth() - 5 - 5) {
                        if (this.tickCount >= this.overlayText.length() + textScrollPadding) {
                            this.tickCount = 0;
                        }
                        int n8 = this.tickCount - textScrollPadding;
                        n8 = n8 < 0 ? 0 : n8;
                        string2 = this.overlayText.substring(n8);
                    }
                    g.setClip(5 + 5, n5, this.getWidth(), g.getFont().getHeight());
                    g.setColor(15987699);
                    g.fillRect(5 + 5, 5 + 5, this.getWidth(), g.getFont().getHeight());
                    g.setColor(0);
                    g.drawString(string2 != null ? string2 : this.overlayText, 5 + 5, n5, 20);
                }
            }
        }
        if (this.headerText == null && this.bodyLines == null) {
            if (this.gridMode) {

                if (AppUtil.faceImage != null) {
                    this.cellCols = this.getWidth() / 20;
                    this.cellRows = this.getBodyHeight() / 20;

                    n = this.cellCols >= gridCols ? (this.getWidth() - AppUtil.faceImage.getWidth()) / 2 : 0;
                    int n10 = this.cellRows >= gridRows ? (this.getHeight() - this.titleHeight - this.getBottomBarHeight() - AppUtil.faceImage.getHeight()) / 2 : 0;
                    // keep the cursor cell inside the visible window
                    this.viewCol = this.cursorCol == gridCols - 1 ? gridCols - this.cellCols : this.cursorCol - (this.cellCols - 2);
                    this.viewRow = this.cursorRow == gridRows - 1 ? gridRows - this.cellRows : this.cursorRow - (this.cellRows - 2);
                    this.viewCol = this.viewCol < 0 ? 0 : this.viewCol;
                    this.viewRow = this.viewRow < 0 ? 0 : this.viewRow;

                    g.drawImage(AppUtil.faceImage, 0 + n - 20 * this.viewCol, 0 + n10 - 20 * this.viewRow + this.titleHeight, 20);


                    g.setColor(this.tickCount % 4 < 2 ? 3572223 : 16711680);
                    g.drawRect(n + 0 * (this.cursorCol - this.viewCol) + 0 + 20 * (this.cursorCol - this.viewCol), 0 + 0 * this.cursorRow + n10 + 20 * (this.cursorRow - this.viewRow) + this.titleHeight, 20, 20);
                    return;
                }
                return;
            }


            if (this.itemCount == 0) {


                return;
            }
            n = 0;
            while (n < this.itemCount) {
                this.currentItem = this.items[n];
                int n11 = this.currentItem.contentY + this.currentItem.measure();
                int n12 = this.titleHeight;


                // paint only items that overlap the visible body area
                if (n11 >= n12) {
                    int n13 = this.currentItem.contentY;
                    n12 = this.titleHeight;
                    int n14 = this.getBodyHeight();

                    if (n13 <= n12 + n14) {
                        this.currentItem.paintWithFont(g, 0);
                    }
                }
                ++n;
            }
            return;
        }
        n = 0;
        if (this.headerText != null && this.headerText.length() > 0) {
            n = 1;
        }
        n += this.bodyLines != null ? this.bodyLines.length : 0;
        int n16 = this.titleHeight + (this.getBodyHeight() - n * this.textFont.getHeight()) / 2 - 5;
        g.setColor(0);
        g.setFont(this.textFont);
        if (this.headerText != null) {
            g.drawString(this.headerText, 5, n16, 20);
            n16 += 5;
        }
        if (this.bodyLines != null) {

            g.setColor(3572223);

            n = 0;
            while (n < this.bodyLines.length) {
                if (this.headerText != null && this.headerText != "") {
                    n16 += this.textFont.getHeight();
                    g.drawString(this.bodyLines[n], 5, n16, 20);
                } else {
                    g.drawString(this.bodyLines[n], 5, n16, 20);
                    n16 += this.textFont.getHeight();
                }
                ++n;
            }
        }
    }

    private void drawBackground(Graphics g) {
        if (clipRect != null) {
            int[] n = clipRect;
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            for (int i = 0; i < this.getWidth(); ++i) {
                g.drawImage(AppUtil.splashImage, i, 0, 0);
            }
            g.translate(n[0], n[1]);
            MainScreen.drawContent(g);
            g.translate(-n[0], -n[1]);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
        } else {
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            for (int i = 0; i < this.getWidth(); ++i) {
                g.drawImage(AppUtil.splashImage, i, 0, 0);
            }
            g.setColor(0);
        }
        if (this.progressActive || this.busy) {
            int[] n = new int[2];
            int[] n2 = n;
            n2[0] = clipRect[0] + 17 + 1;
            n2[1] = clipRect[1];
            int n3 = (this.tickCount % 4 + 15) * 17;
            g.translate(n2[0], n2[1]);
            g.setClip(0, 0, 17, 17);
            g.drawImage(AppUtil.starImage, 0 - n3, 0, 20);
            g.translate(-n2[0], -n2[1]);
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            if (this.timerArmed && this.tickCount >= this.countdownFrames) {
                this.timerArmed = false;
                this.actionHandler.handleEvent((byte) 47, (Object) null);
            }
        }
    }

    public static void resetTextScroll() {
        textScrollPadding = 0;
    }

    public final void resetKeys() {

        this.queuedKeyCount = (byte) 0;
        this.pendingKeys = new int[30];
        for (int i = 0; i < 30; ++i) {
            this.pendingKeys[i] = 32768;
        }
        this.leftKeyCode = 32768;
        this.rightKeyCode = 32768;
        this.scrollList = null;
    }

    public final void clearItems() {
        int i;
        for (i = 0; i < this.itemCount; ++i) {
            this.items[i].layout();
            this.items[i] = null;
        }
        this.items = null;
        this.focusedIndex = -1;
        this.nextItemId = 0;
        this.itemCount = 0;
        this.selectionText = null;
        this.textLines = null;
        this.bodyLines = null;
        this.headerText = null;
        this.messageVisible = false;
        this.splashVisible = false;
    }

    public final void removeKey(int n, byte b) {
        n = AppUtil.packCharAndByte((char) n, b);

        switch (b) {
            case 1: {
                for (int i = 0; i < this.queuedKeyCount; ++i) {
                    if (n != this.pendingKeys[i]) continue;
                    for (int j = i; j < this.queuedKeyCount - 1; ++j) {
                        this.pendingKeys[j] = this.pendingKeys[j + 1];
                    }
                    this.pendingKeys[this.queuedKeyCount - 1] = 32768;
                    --this.queuedKeyCount;
                    this.scrollList = null;
                    return;
                }
                return;
            }
            case 2: {
                if (n == this.rightKeyCode) {
                    this.rightKeyCode = 32768;
                    return;
                }
                return;
            }
            case 4: {
                if (n == this.leftKeyCode) {
                    this.leftKeyCode = 32768;
                    return;
                }
                return;
            }
        }
    }

    public final void recordActivity() {
        if (this.idleTimeoutEnabled) {
            this.lastActivityTime = System.currentTimeMillis();
        }
    }


    public final void run() {
        long t;
        long lastTime = System.currentTimeMillis();
        int n = 0;
        while (this.running) {
            t = System.currentTimeMillis();

            // notify the handler once the connection has been idle too long
            if (this.idleTimeoutEnabled) {
                long now = t;
                boolean overThreshold = false;

                GameCanvas canvas = this;
                ChatController h = canvas.actionHandler;
                if (h != null) {
                    if (h.session.getConnectionState() == 2 && MainScreen.timeoutFactor != 0) {
                        long now2 = now;
                        overThreshold = (now2 - canvas.lastActivityTime) / 1000L > MainScreen.timeoutFactor * 300;
                    }
                }

                if (overThreshold) {
                    recordActivity();
                    int handlerValue = AppUtil.packCharAndByte('\u0001', (byte) 0);
                    this.actionHandler.dispatchAction(handlerValue, 0);
                }
            }
            n = (int) (t - lastTime);
            if (n > this.frameDelay) {
                this.repaint();

                ++this.tickCount;

                lastTime = t;
                continue;
            }
            try {
                Thread.sleep(this.frameDelay - n);
                continue;
            } catch (Exception exception) {
                continue;
            }
        }

    }


    public final void closeList() {
        if (this.listOpen) {
            this.handleKey(-7);
        }
    }


    public final void setActionHandler(ChatController h) {
        this.actionHandler = h;
    }


    public final void layoutBarRect(boolean n) {
        int[] clip = new int[4];
        clip[2] = this.getWidth() - 17 - this.textFont.getHeight() - 2;

        if (this.busy) {
            switch (this.selectMode) {
                case 0: {
                    clip[0] = clip[2] - 10 + 2;
                    break;
                }
                default: {
                    clip[0] = clip[2] - 10 + 2 - 17;
                    break;
                }
            }
        } else {
            clip[0] = clip[2] - 10 + 2;
        }

        int temp = AppUtil.shadowImage.getHeight() + (AppUtil.splashImage.getHeight() - AppUtil.shadowImage.getHeight() - 17) / 2;
        clip[1] = temp;
        clip[3] = temp + 17 - 1;


        clipRect = clip;
    }


    public final void setTopLine(String text) {
        String string = "";
        int n = AppUtil.buttonImage.getWidth() / 3;

        int n6 = this.getWidth() - (n << 1);
        int n7 = n6 / n;
        int n8 = this.getWidth() - (n << 1) - n7 * n >> 1;
        int n2 = this.getWidth() - (n8 << 1) - 20 - this.textFont.stringWidth("..");
        if (this.textFont.stringWidth(text) > n2) {
            for (int i = 1; i <= text.length(); ++i) {
                if (this.textFont.stringWidth(text.substring(0, i)) < n2) continue;
                string = text.substring(0, i - 1);
                break;
            }
        }
        this.bottomLine = this.textFont.stringWidth(text) > n2 ? new StringBuffer().append(string).append("..").toString() : text;
    }

    public final void setHeaderLine(String text) {
        int n = AppUtil.buttonImage.getWidth() / 3;

        int n6 = this.getWidth() - (n << 1);
        int n7 = n6 / n;
        int n8 = this.getWidth() - (n << 1) - n7 * n >> 1;
        int n2 = this.getWidth() - (n8 << 1) - 20
                - this.textFont.stringWidth(new StringBuffer().append("..").append(LanguageResources.uiLabels[24]).toString());
        boolean shortened = this.textFont.stringWidth(text) > n2;
        if (shortened) {
            for (int i = 1; i < text.length(); ++i) {
                if (this.textFont.stringWidth(text.substring(0, i + 1)) >= n2) {
                    text = text.substring(0, i);
                }
            }
        }
        this.topLine = new StringBuffer().append(text).append(shortened ? ".." : "").append(LanguageResources.uiLabels[24]).toString();
    }

    public final void setProgress(int n) {
        if (n >= 0 && n <= 100) {
            this.progress = n;
            this.repaint();
            this.serviceRepaints();
        }
    }

    public final void setTextLines(String text) {
        if (text == null) {
            return;
        }
        this.textLines = AppUtil.wrapAll(AppUtil.splitLines(text), this.textFont, this.getWidth() - 5);
        repaint();
        serviceRepaints();
    }

    public final void setBusy(boolean n) {
        this.busy = n;
    }

    public final void showBanner(String n) {
        this.bannerStartTime = System.currentTimeMillis();
        this.bannerVisible = true;
        this.bannerText = n;
    }

    public final void setPressHintVisible(boolean boolVar) {
        if (boolVar) {
            if (this.listOpen) {
                this.handleKey(-7);
            }
            this.bannerStartTime = System.currentTimeMillis();
        }
        this.pressHintVisible = boolVar;
    }

    public final void startCountdown(int n) {
        if (n <= 0) {
            this.setProgressActive(true);
            return;
        }
        this.progressActive = true;
        this.tickCount = 0;
        this.countdownFrames = n;
        this.timerArmed = true;
    }

    public final void setProgressActive(boolean n) {
        this.progressActive = n;
        this.timerArmed = false;
        this.countdownFrames = 0;
    }

    public final void clearHint() {
        this.hintPending = false;
    }

    public final void setSelectionText(String string) {
        this.selectionText = string;
    }

    public final void setOverlayText(String string) {
        this.overlayText = string;
    }

    public final void showSplash() {
        this.splashVisible = true;
    }


    protected final void showNotify() {
    }


    public final void setSlowMode() {
        this.frameDelay = 200;
        textScrollPadding = 5;
    }

    public final void clearTextOverlays() {
        this.textLines = null;
        this.overlayText = null;
    }
}
