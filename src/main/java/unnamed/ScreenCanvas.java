/*
 * A single full-screen canvas that stacks a main dialog, modal pages, timed notification pages, a
 * header with title image and banner, and a soft-key footer, and paints them all through one
 * off-screen buffer. Key and pointer callbacks pack each event into a seven-int array that
 * dispatchEvent normalizes, turns into soft-key presses where it can, and otherwise routes to the
 * front page or, when no page is open, to the dialog. A repeating timer built in startRefresh
 * drives run(), which steps each page through its pending and dismissed flags, starts the enter
 * and exit animations, and fires the chosen command once a page has left. The pages and
 * queuedPages vectors are shared by the event, timer and paint paths, so each access locks the
 * vector. Colors come from a static palette indexed by fixed slot numbers, filled either from a
 * built-in table or from the pixels of an image.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor is private, so create() is the only way to get an instance; later calls return
 * that same object until destroy() clears it.
 */
public final class ScreenCanvas extends Canvas 
  implements AnimationListener, ScreenListener, Runnable {
  /**
   * Row height is the default font height plus four pixels of padding, fixed once when the class
   * loads.
   */
  public static final int rowHeight = Font.getDefaultFont().getHeight() + 4;
  /**
   * Shared instance set by create() and cleared by destroy(); invokeLater dereferences it, so
   * create() must have run first.
   */
  private static ScreenCanvas instance;
  private boolean started = false;
  /**
   * Palette slots read by number throughout painting and page setup; a slot holding -1 counts as
   * unset when gradients are drawn.
   */
  private static int[] colors;
  /**
   * Milliseconds a queued page stays on screen before run() dismisses it.
   */
  private static int autoHideDelay = 3000;
  protected static String cancelLabel, okLabel, moreLabel, selectLabel,
    insertLabel;
  public static boolean debugMode = false;
  
  /**
   * When false, pages jump straight to their target position and dialog switches skip the snapshot
   * slide.
   */
  public static boolean animationsEnabled = true;
  
  /**
   * Returns the shared screen, creating it from the MIDlet's properties on
   * first use.
   */
  public static ScreenCanvas create(MIDlet dlet) {
    // A second call returns the existing screen and ignores the new MIDlet's properties; a null
    // MIDlet with no screen yet returns null.
    if (dlet == null || instance != null) {
      return instance;
    }
    System.currentTimeMillis();
    
    // Apply overrides from the JAD.
    String value;
    if ((value = dlet.getAppProperty("manufacturer")) != null) {
      value.toUpperCase();
    }
    if ((value = dlet.getAppProperty("platform")) != null) {
      value.toUpperCase();
    }
    
    // Positive width or height values replace the real canvas size in getWidth() and getHeight();
    // a non-numeric value makes Integer.parseInt throw out of create().
    if ((value = dlet.getAppProperty("width")) != null) {
      overrideWidth = Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("height")) != null) {
      overrideHeight = Integer.parseInt(value);
    }
    
    // These codes are compared with raw key codes in normalizeKey, which turns them into soft-key
    // codes 9 and 10.
    if ((value = dlet.getAppProperty("keyLSK")) != null) {
      softKeyLeftCode = Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyRSK")) != null) {
      softKeyRightCode = Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyMSK")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyUp")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyDown")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyRight")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyLeft")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyFire")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyClear")) != null) {
      Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyBack")) != null) {
      // The back key code is treated the same as the right soft key.
      keyBackCode = Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("keyCall")) != null) {
      Integer.parseInt(value);
    }
    // Used as both the first delay and the period of the refresh timer.
    if ((value = dlet.getAppProperty("refreshDelay")) != null) {
      refreshDelay = Integer.parseInt(value);
    }
    if ((value = dlet.getAppProperty("fullScreen")) != null) {
      if (value.equals("true")) {
      }
      else if (value.equals("false")) {
      }
    }
    System.currentTimeMillis();
    
    // Indexed by page mode 0 to 3: 32 slides a page up from below the screen and 16 slides it down
    // from the top, so mode 2 pages enter from the top.
    enterModes = new int[] {
      32, 32, 16, 32
    };
    exitModes = new int[] {
      32, 32, 16, 32
    };
    
    // Default texts for the choice pages, replaceable later through setLabels.
    cancelLabel = "Cancel";
    okLabel = "OK";
    moreLabel = "More";
    selectLabel = "Select";
    insertLabel = "Insert emoticon";
    
    // Built only after the statics above are set, because the constructor reaches
    // rebuildBackgrounds, which reads the size overrides and the palette.
    instance = new ScreenCanvas(Display.getDisplay(dlet));
    return instance;
  }
  
  /**
   * Hands r to the display's callSerially, which runs it later on the UI event thread.
   */
  public static synchronized void invokeLater(Runnable r) {
    instance.display.callSerially(r);
  }
  
  /**
   * Maps a Font size constant through the static remap fields; medium always maps to 0, and any
   * other unknown value throws IllegalArgumentException.
   */
  public static int toFontSize(int size) {
    switch (size) {
      case Font.SIZE_MEDIUM:
        return 0;
      case Font.SIZE_SMALL:
        return sizeSmall;
      case Font.SIZE_LARGE:
        return sizeLarge;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Same mapping for styles: plain maps to 0, bold and italic go through their remap fields,
   * anything else throws.
   */
  public static int toFontStyle(int size) {
    switch (size) {
      case Font.STYLE_PLAIN:
        return 0;
      case Font.STYLE_BOLD:
        return styleBold;
      case Font.STYLE_ITALIC:
        return styleItalic;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Same mapping for faces: system maps to 0, monospace and proportional go through their remap
   * fields.
   */
  public static int toFontFace(int size) {
    switch (size) {
      case Font.FACE_SYSTEM:
        return 0;
      case Font.FACE_MONOSPACE:
        return faceMonospace;
      case Font.FACE_PROPORTIONAL:
        return faceProportional;
      default:
        throw new IllegalArgumentException();
    }
  }
  
  /**
   * Plain system font at fontSize; its height sets the soft-key footer height everywhere on this
   * screen.
   */
  private static Font currentFont() {
    return Font.getFont(toFontFace(Font.FACE_SYSTEM),
      toFontStyle(Font.STYLE_PLAIN), toFontSize(fontSize));
  }
  
  /**
   * Returns the plain medium system font.
   */
  public static Font defaultFont() {
    return Font.getFont(toFontFace(Font.FACE_SYSTEM),
      toFontStyle(Font.STYLE_PLAIN), toFontSize(Font.SIZE_MEDIUM));
  }
  
  /**
   * Full-screen mode and the empty page lists must exist before initColors, since that goes on to
   * lay out and size the header and footer.
   */
  private ScreenCanvas(Display display) {
    setFullScreenMode(true);
    this.display = display;
    this.pages = new Vector();
    this.queuedPages = new Vector();
    initColors();
  }
  
  /**
   * Dropping choicePage makes getChoicePage rebuild it with the new OK and Cancel labels the next
   * time the menu opens.
   */
  public final void setLabels(String cancel, String ok, String more,
      String select, String insert) {
    cancelLabel = cancel;
    okLabel = ok;
    moreLabel = more;
    selectLabel = select;
    insertLabel = insert;
    choicePage = null;
  }
  
  /**
   * The overlay is painted across the top of the screen, and tick() forces a redraw every two
   * seconds while it is on.
   */
  public final void toggleDebug() {
    showDebugOverlay = !showDebugOverlay;
    repaint();
  }
  
  /**
   * Fills the 69 built-in slots, then resetLayout so that cached bar images, banner colors and
   * choice pages pick up the new values.
   */
  public final void initColors() {
    colors = new int[69];
    for (int i = 0; i < colors.length; i++) {
      switch (i) {
      case 0: colors[i] = 0x5B5D63; break;
      case 1: colors[i] = 0x3C3E46; break;
      case 2: colors[i] = 0x252627; break;
      case 3: colors[i] = 0x181419; break;
      case 4: colors[i] = 0xFFFFFF; break;
      case 5: colors[i] = 0xFCFDFE; break;
      case 6: colors[i] = -1; break;
      case 7: colors[i] = -1; break;
      case 8: colors[i] = 0xCDDFEA; break;
      case 9: colors[i] = 0x000000; break;
      case 10: colors[i] = 0x6495ED; break;
      case 11: colors[i] = 0xCDDFEA; break;
      case 12: colors[i] = -1; break;
      case 13: colors[i] = -1; break;
      case 14: colors[i] = 0xFCFDFE; break;
      case 15: colors[i] = 0x000000; break;
      case 16: colors[i] = 0x008000; break;
      case 17: colors[i] = 0xC5F581; break;
      case 18: colors[i] = -1; break;
      case 19: colors[i] = -1; break;
      case 20: colors[i] = 0xA2D680; break;
      case 21: colors[i] = 0xC9D6C9; break;
      case 22: colors[i] = 0x000000; break;
      case 23: colors[i] = 0xF5F5F5; break;
      case 24: colors[i] = 0x000000; break;
      case 25: colors[i] = 0xFFFFFF; break;
      case 26: colors[i] = 0x6BC5E9; break;
      case 27: colors[i] = 0x9ED6F3; break;
      case 28: colors[i] = 0x6BC5E9; break;
      case 29: colors[i] = 0xDADDE2; break;
      case 30: colors[i] = 0x4C4C4C; break;
      case 31: colors[i] = 0xFFFFFF; break;
      case 32: colors[i] = 0xC7CBD2; break;
      case 33: colors[i] = 0xC6C9D2; break;
      case 34: colors[i] = 0x227FD7; break;
      case 35: colors[i] = 0x227FD7; break;
      case 36: colors[i] = 0xF8F8FF; break;
      case 37: colors[i] = 0x150185; break;
      case 38: colors[i] = 0x34AF17; break;
      case 39: colors[i] = 0xF8F8FF; break;
      case 40: colors[i] = 0x150185; break;
      case 41: colors[i] = 0x34AF17; break;
      case 42: colors[i] = 0xF8F8FF; break;
      case 43: colors[i] = 0x150185; break;
      case 44: colors[i] = 0x34AF17; break;
      case 45: colors[i] = 0xFFFFFF; break;
      case 46: colors[i] = 0x000000; break;
      case 47: colors[i] = -1; break;
      case 48: colors[i] = 0x000000; break;
      case 49: colors[i] = 0x6BC5E9; break;
      case 50: colors[i] = 0xA2D680; break;
      case 51: colors[i] = 0x4F97B5; break;
      case 52: colors[i] = 0x00EBF3; break;
      case 53: colors[i] = -1; break;
      case 54: colors[i] = -1; break;
      case 55: colors[i] = 0x000000; break;
      case 56: colors[i] = 0xFFFFFF; break;
      case 57: colors[i] = -1; break;
      case 58: colors[i] = -1; break;
      case 59: colors[i] = 0xD4E1EE; break;
      case 60: colors[i] = 0xA6C2DE; break;
      case 61: colors[i] = 0x89EA03; break;
      case 62: colors[i] = -1; break;
      case 63: colors[i] = -1; break;
      case 64: colors[i] = 0x4BB301; break;
      case 65: colors[i] = 0xA6C2DE; break;
      case 66: colors[i] = 0xCDDFEA; break;
      case 67: colors[i] = 0x00EBF3; break;
      case 68: colors[i] = 0x6495ED; break;
      default: break;
      }
    }
    resetLayout();
  }

  /**
   * One palette slot per pixel in row-major order, so slot = y * width + x; for example a 10 by 7
   * image gives 70 slots and pixel (3, 2) is slot 23.
   */
  public final void loadPalette(Image img) {
    colors = new int[img.getWidth() * img.getHeight()];
    img.getRGB(colors, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    for (int i = colors.length - 1; i >= 0; i--) {
      // Fully transparent pixels mark unused colors.
      if ((colors[i] & 0xff000000) >>> 24 == 0) {
        colors[i] = 0xffffffff;
      }
      else {
        // Opaque and partly transparent pixels keep only their RGB bits.
        colors[i] = colors[i] & 0x00ffffff;
      }
    }
    resetLayout();
  }
  
  /**
   * Banner colors come from slots 53, 51 and 52; the cached bars and choice pages are dropped so
   * they are rebuilt from the current palette.
   */
  private void resetLayout() {
    if (banner != null) {
      banner.setBackground(colors[53]);
      banner.setSize(colors[51], colors[52]);
    }
    topBar = null;
    bottomBar = null;
    choicePage = null;
    secondChoicePage = null;
    if (dialog != null) {
      dialog.resetDefaults();
    }
    // Rebuilds the bar tiles only where the palette slots differ; otherwise they stay null and
    // paint falls back to a flat fill.
    rebuildBackgrounds(getWidth());
    layoutAll();
  }
  
  /**
   * No bounds check: an index past the palette length throws ArrayIndexOutOfBoundsException, and
   * after loadPalette the length depends on the image size.
   */
  public static int colorAt(int index) {
    return colors[index];
  }
  
  /**
   * Only the transient page is reset here; the cached bar tiles keep their old colors until
   * rebuildBackgrounds runs again.
   */
  public final void setColor(int index, int color) {
    colors[index] = color;
    transientPage().resetDefaults();
  }
  
  /**
   * Stops the refresh timer, cancels any delayed task, resets the dialog and clears the static
   * instance so the next create() builds a new screen.
   */
  public final void destroy() {
    stopRefresh();
    if (delayTimer != null) {
      delayTimer.cancel();
      delayTimer = null;
    }
    if (dialog != null) {
      dialog.reset();
    }
    SmileyTextBox.clearSmileyState((AnimatedImage) null, (Hashtable) null, (char[]) null);
    instance = null;
  }
  
  /**
   * Direction keys pressed or repeated scroll the target by one step. Pointer press and drag set
   * middlePressed, and a pointer release that follows them clears it and hands the event on for
   * selection; returns true only when something was handled and needs a repaint.
   */
  private boolean handleDialogKey(ItemContainer dialog, int[] action) {
    if (((action[0] == 1) || (action[0] == 2))
        && ((action[1] == Canvas.UP) || (action[1] == Canvas.DOWN)
        || (action[1] == Canvas.LEFT)
        || (action[1] == Canvas.RIGHT))) {
      dialog.scrollStep(action[1], 0, 0, null);
      return true;
    }
    else if ((action[0] & (8 | 16 | 32)) != 0) {
      // Pointer press, drag or release.
      if ((action[0] == 32) && middlePressed) {
        middlePressed = false;
        return (action[0] & 7) != 0
          ? dialog.handleUnselect(action)
          : dialog.handleSelect(action);
      }
      if (action[0] != 32) {
        middlePressed = true;
      }
    }
    return false;
  }

  /**
   * Copies the raw coordinates back into the working x and y, undoing any offset applied for the
   * dialog area.
   */
  private static void shiftPointer(int[] action) {
    action[3] = action[5];
    action[4] = action[6];
  }
  
  /**
   * Only key events are rewritten: the left soft key becomes 9, the right soft key or back key
   * becomes 10, digit keys '0' to '9' (48 to 57) become 0 and anything else becomes its game
   * action. For example a raw code of -6 becomes 9 and '5' becomes 0.
   */
  private boolean normalizeKey(int[] action) {
    switch (action[0]) {
    case 1:
    case 2:
    case 4:
      if (action[1] == softKeyLeftCode) {
        action[1] = 9;
      }
      else if ((action[1] == softKeyRightCode) || (action[1] == keyBackCode)) {
        action[1] = 10;
      }
      else {
        int game = 0;
        if (!((action[1] >= 48) && (action[1] <= 57))) {
          try {
            // Game action codes share the switch in dispatchEvent, where Canvas.FIRE (8) acts as
            // the middle soft key and GAME_A (9) and GAME_B (10) act as the left and right soft
            // keys.
            game = getGameAction(action[1]);
          }
          catch (IllegalArgumentException exc) {
            // A code with no game action is left unchanged.
            return true;
          }
        }
        action[1] = game;
      }
      return true;
    case 8:
    case 16:
    case 32:
      return false;
    default:
      return true;
    }
  }
  
  /**
   * Gives every stacked page, the front queued page, the banner, the transition overlay and the
   * dialog two timed calls with the previous tick time; any true result asks for a repaint.
   */
  private boolean tick() {
    boolean redraw = false;
    synchronized (pages) {
      for (int i = 0; i < pages.size(); i++) {
        ItemPanel canvas = (ItemPanel) pages.elementAt(i);
        if (canvas.dispatchLongPress(lastTickTime)) {
          redraw = true;
        }
        if (canvas.onLongPress(lastTickTime)) {
          redraw = true;
        }
      }
    }
    synchronized (queuedPages) {
      if (!queuedPages.isEmpty()) {
        ItemPanel canvas = (ItemPanel) queuedPages.firstElement();
        if (canvas.dispatchLongPress(lastTickTime)) {
          redraw = true;
        }
        if (canvas.onLongPress(lastTickTime)) {
          redraw = true;
        }
      }
    }
    if (banner != null) {
      boolean bannerRedraw = false;
      if (banner.dispatchLongPress(lastTickTime)) {
        bannerRedraw = true;
      }
      if (bannerRedraw || redraw) {
        redraw = true;
      }
      if (banner.onLongPress(lastTickTime)) {
        redraw = true;
      }
    }
    if (overlay != null) {
      if (overlay.dispatchLongPress(lastTickTime)) {
        redraw = true;
      }
      if (overlay.onLongPress(lastTickTime)) {
        redraw = true;
      }
    }
    if (dialog != null) {
      if (dialog.dispatchLongPress(lastTickTime)) {
        redraw = true;
      }
      if (dialog.onLongPress(lastTickTime)) {
        redraw = true;
      }
    }
    
    // Updated only after all components have been called, so each of them sees the same previous
    // tick time.
    lastTickTime = System.currentTimeMillis();

    // Cancel any number input after one second.
    if ((numberInputMode != 0) &&
        (System.currentTimeMillis() - numberInputTime > 1000)) {
      // With '#' and a digit n above 0 and no page open, the dialog's command at index n - 1
      // fires; for example '#' then '3' fires command 2 if the dialog has at least three commands.
      if (numberInputMode == '#') {
        synchronized (pages) {
          if (pages.isEmpty() && (numberInput > 0) && (dialog != null)) {
            dialog.notifyListener(6);
            if (dialog.getCommands() != null
                && dialog.getCommands().size() > (numberInput - 1)) {
              dialog.fireCommand(numberInput - 1);
            }
          }
        }
      }
      // Any expired number input, whichever mode, is cleared and the footer is redrawn without it.
      numberInputMode = 0;
      numberInputTime = 0;
      numberInput = -1;
      redraw = true;
    }
    
    // Peak heap use is tracked on every tick so the debug overlay can show it.
    long heap = Runtime.getRuntime().totalMemory()
      - Runtime.getRuntime().freeMemory();
    if (heap > peakMemory) {
      peakMemory = heap;
    }
    if (showDebugOverlay && System.currentTimeMillis() - lastDebugSample > 2000) {
      lastDebugSample = System.currentTimeMillis();
      redraw = true;
    }
    return redraw;
  }
  
  public final void requestRedraw() {
    repaint();
  }
  
  /**
   * Layers from back to front: background fill, outgoing dialog snapshot, dialog, front queued
   * page, header bar with dialog label, title image and banner, front page, soft-key footer, and
   * the debug line, all drawn into the back buffer and then copied to the screen in one step.
   */
  public final void paint(Graphics graphics) {
    // Nothing is drawn while hidden; stopRefresh clears this flag.
    if (!visible) {
      return;
    }
    final int width = getWidth();
    final int height = getHeight();
    
    // The buffer is recreated whenever the screen size changes, and the bar tiles are rebuilt for
    // the new width at the same time.
    if ((backBuffer == null)
        || (backBuffer.getWidth() != width)
        || (backBuffer.getHeight() != height)) {
      backBuffer = Image.createImage(width, height);
      backGraphics = backBuffer.getGraphics();
      rebuildBackgrounds(width);
    }
    Graphics g = backGraphics;
    
    // Reset to a known good state
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, width, height);

    // dialogTop is the header height, and the dialog area runs from there down to the top of the
    // footer.
    final int dialogTop = bottomAreaHeight();
    final int footerHeight = currentFont().getHeight();
    final int dialogHeight = pageAreaHeight();
    
    // Clear the background.
    g.setColor(colors[10]);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    // Snapshot of the previous dialog during a transition.
    if (overlay != null) {
      // The snapshot is drawn before the dialog, so during a transition the incoming dialog is
      // painted over the outgoing image.
      g.translate(0, dialogTop);
      g.setClip(0, 0, width, dialogHeight);
      overlay.paintInternal(g, null);
      g.translate(0, -dialogTop);
    }
      
    if (dialog != null) {
      g.translate(0, dialogTop);
      g.setClip(0, 0, width, dialogHeight);
      dialog.paintInternal(g, null);
      g.translate(0, -dialogTop);
    }
    
    g.setClip(0, 0, width, height);

    // Paint the front queued page while it is shown.
    synchronized (queuedPages) {
      if (!queuedPages.isEmpty()) {
        ItemPanel item = (ItemPanel) queuedPages.firstElement();
        // A page is drawn only while pending, from the start of its enter animation until
        // onMoveFinished after its exit.
        if (item.pending) {
          g.setClip(0, dialogTop, width, dialogHeight);
          drawPageShadow(g, item);
          item.paintInternal(g, null);
        }
      }
    }
    
    // Title and menu bar.
    g.setClip(0, 0, width, height);
    
    if (topBar != null) {
      int x = 0;
      int w = topBar.getWidth();
      // Tiles are laid left to right topRepeat times, and the clip keeps them on screen; for
      // example a width of 176 gives 35 with a remainder, so 36 tiles.
      for (int i = 0; i < topRepeat; i++) {
        g.drawImage(topBar, x, 0, Graphics.TOP | Graphics.LEFT);
        x += w;
      }
    }
    else {
      g.setColor(colors[0]);
      g.fillRect(0, 0, getWidth(), bottomAreaHeight());
    }
    
    // The dialog label sits below the title image when there is one, and uses palette slot 9.
    if (this.dialog != null && this.dialog.label != null) {
      int headerOffset = 0;
      if (titleImage != null) {
        headerOffset = titleImage.getHeight() + 2;
      }
      g.translate(0, headerOffset);
      this.dialog.label.setScrollOffset(colors[9]);
      this.dialog.label.paintInternal(g, null);
      g.translate(0, -headerOffset);
    }
    
    if (titleImage != null) {
      g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, 1,
          Graphics.TOP | Graphics.LEFT);
    }
    
    if (banner != null) {
      banner.paintInternal(g, null);
    }
    
    // Front page.
    synchronized (pages) {
      // The front page is drawn after the header, so it can cover the header while it moves.
      if (!pages.isEmpty()) {
        ItemPanel item = (ItemPanel) pages.firstElement();
        if (item.pending) {
          // The clip stops the page at the footer's top edge, so a page sliding in from below
          // stays hidden until it rises above the soft-key bar.
          g.setClip(0, dialogTop, width, height - dialogTop - footerHeight);
          drawPageShadow(g, item);
          item.paintInternal(g, null);
        }
      }
    }
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, width, height);
    
    // Soft key bar.
    g.translate(0, height - footerHeight);
    
    if (bottomBar != null) {
      int x = 0;
      int w = bottomBar.getWidth();
      for (int i = 0; i < bottomRepeat; i++) {
        g.drawImage(bottomBar, x, 0, Graphics.TOP | Graphics.LEFT);
        x += w;
      }
    }
    else {
      g.setColor(colors[11]);
      g.fillRect(0, 0, getWidth(), bottomAreaHeight());
    }
    
    // While busy, the footer shows no soft-key labels, matching dispatchEvent, which drops all
    // input in that state.
    if (!busy) {
      g.setFont(currentFont());
    
      if (leftCommand != null) {
        // A pressed soft key is drawn in slot 16 and a released one in slot 15.
        if (leftPressed) {
          g.setColor(colors[16]);
        }
        else {
          g.setColor(colors[15]);
        }
        g.drawString(leftCommand.getLabel(), 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      // Number input takes the middle position in place of the middle command; for example '#'
      // with no digit shows "#" and '*' with 0 shows "*0".
      if (numberInputMode != 0) {
        g.setColor(colors[15]);
        String display;
        if (numberInputMode == '#') {
          display = numberInput <= 0 ? "#" : "#" + numberInput;
        }
        else {
          display = numberInput < 0 ? "*" : "*" + numberInput;
        }
        g.drawString(display, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
      }
      else if (middleCommand != null) {
        if (middlePressed) {
          g.setColor(colors[16]);
        }
        else {
          g.setColor(colors[15]);
        }
        g.drawString(middleCommand.getLabel(), getWidth() / 2, 0,
          Graphics.TOP | Graphics.HCENTER);
      }
      if (rightCommand != null) {
        if (rightPressed) {
          g.setColor(colors[16]);
        }
        else {
          g.setColor(colors[15]);
        }
        g.drawString(rightCommand.getLabel(), getWidth(), 0,
            Graphics.TOP | Graphics.RIGHT);
      }
    }
    
    // Shows used, free, peak and total heap in units of 1000 bytes, each value a quarter of the
    // screen width apart.
    if (showDebugOverlay) {
      // Reset to a known good state
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      int x = 1;

      g.setFont(Font.getDefaultFont());
      g.setColor(0xffffff);
      g.fillRect(0, 0, width, Font.getDefaultFont().getHeight());
      g.setColor(0);
      g.drawString("U" + (Runtime.getRuntime().totalMemory()
        - Runtime.getRuntime().freeMemory()) / 1000, x, 0,
        Graphics.LEFT | Graphics.TOP);
      x += width / 4;
      g.drawString("F" + Runtime.getRuntime().freeMemory() / 1000, x, 0,
        Graphics.LEFT | Graphics.TOP);
      x += width / 4;
      g.drawString("M" + peakMemory / 1000, x, 0,
        Graphics.LEFT | Graphics.TOP);
      x += width / 4;
      g.drawString("T" + Runtime.getRuntime().totalMemory() / 1000, x, 0,
        Graphics.LEFT | Graphics.TOP);
    }

    graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    System.gc();
  }
  
  /**
   * The layout stores Graphics anchor flags in its width, and the origin is the anchor point, so
   * the flags convert it back to a top-left corner. For example with anchor 33 (HCENTER | BOTTOM),
   * origin (88, 200), width 150 and height 60, the corner is (13, 140) and the shadow is drawn 3
   * pixels down and right of it.
   */
  private static void drawPageShadow(Graphics g, ItemPanel item) {
    final int mode = item.layout.getWidth();
    int x0 = item.layout.getOriginX();
    int y = item.layout.getOriginY();
    if ((mode & Graphics.HCENTER) != 0) {
      x0 -= item.getLayout().getMaxSize() / 2;
    }
    else if ((mode & Graphics.RIGHT) != 0) {
      x0 -= item.getLayout().getMaxSize();
    }
    if ((mode & Graphics.BOTTOM) != 0) {
      y -= item.getLayout().getSize();
    }
    if ((mode & Graphics.VCENTER) != 0) {
      y -= item.getLayout().getSize() / 2;
    }
    g.setColor(0x353535);
    g.fillRoundRect(x0 + 3, y + 3, item.getLayout().getMaxSize() - 1, item.getLayout().getSize() - 1, 10, 10);
  }
  
  /**
   * Anchor 24 is RIGHT | TOP, so the banner hangs from one pixel inside the right edge and starts
   * just below the title image.
   */
  private void layoutBanner() {
    if (banner != null) {
      banner.relayout(getWidth(), getHeight());
      banner.getLayout().setWidth(24);
      int offset = 1;
      if (titleImage != null) {
        offset += titleImage.getHeight() + 1;
      }
      banner.getLayout().setOrigin(getWidth() - 1, offset);
    }
  }
  
  /**
   * The dialog area height is the screen height minus the header and the footer, the same value
   * pageAreaHeight returns.
   */
  public final void layoutAll() {
    int width = getWidth();
    int height = getHeight();
    layoutBanner();
    
    final int dialogHeight = height - bottomAreaHeight()
        - currentFont().getHeight();
    if (overlay != null) {
      overlay.relayout(width, dialogHeight);
    }
    if (dialog != null) {
      dialog.relayout(width, dialogHeight);
    }
    try {
      System.gc();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  public final ItemPanel newPage(int mode) {
    return createPage(mode, null);
  }

  /**
   * Mode 0 is the choice-menu page and takes input as an AbstractChoice; modes 1 and 3 share one
   * color group, and mode 2 uses another and a wider box. Each mode reads its own three palette
   * slots: 36 to 38, 39 to 41, or 42 to 44.
   */
  public final ItemPanel createPage(int mode, Component input) {
    ItemPanel panel = null;
    switch (mode) {
      case 0:
        panel = new ItemPanel(null, (AbstractChoice) input);
        // The page may take up to 90 percent of the width, for example 216 of 240 pixels, and the
        // page area height less 10.
        panel.getLayout().setMaxBounds(90 * getWidth() / 100,
          pageAreaHeight() - 10);
        panel.setBackground(colors[36]);
        panel.setScrollOffset(colors[37]);
        panel.setLineSpacing(colors[37]);
        panel.setLabelColor(colors[36]);
        panel.setSize(colors[38], colors[38]);
        panel.layout.setMarginC(2, 0);
        panel.getLayout().setMarginB(1, 0);
        break;

      case 1:
      case 3:
        panel = new ItemPanel(null, mode);
        panel.getLayout().setMaxBounds(90 * getWidth() / 100,
          pageAreaHeight() - 10);
        panel.setBackground(colors[39]);
        panel.setScrollOffset(colors[40]);
        panel.setLabelColor(colors[39]);
        panel.setLineSpacing(colors[40]);
        panel.setSize(colors[41], colors[41]);
        panel.getLayout().setMarginB(1, 0);
        panel.layout.setMarginC(2, 0);
        // Mode 1 replaces the margin just set with a larger one.
        if (mode == 1) {
          panel.layout.setMarginC(5, 32);
        }
        break;

      case 2:
        panel = new ItemPanel(null, 2);
        panel.layout.setMaxBounds(96 * getWidth() / 100,
          pageAreaHeight() - 10);
        panel.setBackground(colors[42]);
        panel.setScrollOffset(colors[43]);
        panel.setLabelColor(colors[42]);
        panel.setLineSpacing(colors[43]);
        panel.setSize(colors[44], colors[44]);
        panel.getLayout().setMarginB(1, 44);
        panel.layout.setMarginC(2, 0);
        break;

      // Any other mode leaves panel null, so the next line throws NullPointerException.
      default:
        break;
    }
    panel.invalidateLayout(1);
    panel.enableRightAlign(true);
    return panel;
  }

  /**
   * Wraps the defaultCommand text in an OK command and appends a mode-1 page at the back of the
   * stack through buildPage.
   */
  public final ItemPanel addPage(String main, String hint, Image icon, 
      String defaultCommand, String altCommand) {
    String labelText = main;
    String hintText = hint;
    Image iconImage = null;
    String okText = defaultCommand;
    String cancelText = null;
    long dismissDelay = -1;
    boolean insertFirst = false;
    
    Command subLabelCommand = null;
    Command mainCommand = null;
    
    if (okText != null) {
      subLabelCommand = new Command(okText, Command.OK, 0);
    }
    if (cancelText != null) {
      mainCommand = new Command(cancelText, Command.CANCEL, 0);
    }
    return buildPage(labelText, hintText, iconImage, subLabelCommand, mainCommand,
        insertFirst, dismissDelay);
  }
  
  public final ItemPanel openPage(String main, String hint, Image icon,
      Command defaultCommand, Command altCommand) {
    return buildPage(main, hint, icon, defaultCommand, altCommand, false, -1);
  }
  
  /**
   * Builds a mode-1 page with the given text, hint and icon and adds it to the stack; insertFirst
   * puts it in front of any open page.
   */
  private ItemPanel buildPage(String main, String hint, Image icon, 
      Command defaultCommand, Command altCommand, boolean insertFirst,
      long dismissDelay) {
    ItemPanel panel;
    panel = createPage(1, null);
    panel.setLabelText(main);
    panel.setHint(hint);
    if (icon != null) {
      panel.setIcon(new AnimatedImage(icon));
    }
    if (defaultCommand != null) {
      panel.setDefaultCommand(defaultCommand);
    }
    if (altCommand != null) {
      panel.setDefaultCommand(altCommand);
    }
    return insertPage(panel, insertFirst);
  }

  public final ItemPanel addPage(ItemPanel canvas) {
    return insertPage(canvas, false);
  }
  
  /**
   * Re-adding a page already in the stack moves it and clears its flags, so run() will animate it
   * in again once it reaches the front.
   */
  private ItemPanel insertPage(ItemPanel canvas, boolean insertFirst) {
    synchronized (pages) {
      int existing = pages.indexOf(canvas);
      if (existing != -1) {
        pages.removeElementAt(existing);
      }
      canvas.dismissed = false;
      canvas.pending = false;
      if (insertFirst) {
        pages.insertElementAt(canvas, 0);
      }
      else {
        pages.addElement(canvas);
      }
    }
    return canvas;
  }

  /**
   * Marks the screen busy and schedules a task with the given text after a
   * short delay.
   */
  public final synchronized void showAfterDelay(String name) {
    cancelDelayed();
    try {
      Thread.sleep(100);
    }
    catch (Exception e) {
    }
    busy = true;
    delayTimer = new Timer();
    // The task runs 500 ms later on its own Timer thread, not on the display thread.
    delayTimer.schedule(new SearchTask(this, name), 500);
  }
  
  /**
   * Safe to call with no task scheduled; it always clears busy.
   */
  public final synchronized void cancelDelayed() {
    if (delayTimer != null) {
      delayTimer.cancel();
      delayTimer = null;
    }
    
    transientPage().updateScroll();
    busy = false;
  }
  
  /**
   * Created on first use as a mode-1 page and kept for the life of the screen.
   */
  private synchronized ItemPanel transientPage() {
    if (transientPage == null) {
      transientPage = createPage(1, null);
    }
    return transientPage;
  }
  
  /**
   * Only the image is used: it becomes a 72 by 72 icon on the transient page; a null badge changes
   * nothing.
   */
  public final void showBadge(Image badge, int smsWidth, int cmsWidth, 
                              int fontSize) {
    if (badge != null) {
      AnimatedImage banner = new AnimatedImage(badge, 72, 72);
      banner.getLayout().setMarginA(5, 16);
      banner.getLayout().setMaxBounds(150, -1);
      banner.setIndex(3);
      transientPage().setIcon(banner);
    }
  }

  /**
   * The switch runs later on the display thread through callSerially.
   */
  public final void setScreen(final Displayable d) {
    display.callSerially(new ScreenSwitcher(this, d));
  }

  public final ItemContainer getDialog() {
    return dialog;
  }
  
  public final void showDialog(ItemContainer canvas) {
    showDialogWithTransition(canvas, 5);
  }

  /**
   * A null dialog clears the display's current screen. When this canvas was not showing, the old
   * dialog is forgotten so no transition plays. Transition 5 means no animation; 4, 8, 16 and 32
   * slide, and any other value throws from startTransition.
   */
  public final void showDialogWithTransition(ItemContainer canvas, int transition) {
    if (canvas == null) {
      dialog = null;
      display.setCurrent(null);
      return;
    }
    Displayable screen = display.getCurrent();
    if (screen != this) {
      dialog = null;
      setFullScreenMode(true);
      display.setCurrent(this);
    }
    
    // Snapshot the old dialog, then slide it out while the new one slides in.
    if ((dialog != null) && (transition != 5) && animationsEnabled) {
      // The old dialog is painted into an image of its own size; that image is the overlay that
      // slides out while input stays blocked.
      final Image image = Image.createImage(dialog.getLayout().getMaxSize(),
        dialog.getLayout().getSize());
      final Graphics g = image.getGraphics();
      dialog.paintInternal(g, null);
      overlay = new AnimatedImage(image);
      // startTransition measures the old dialog, so it must run before dialog is replaced.
      startTransition(overlay, transition, true);
      startTransition(canvas, transition, false);
      dialog.unfocusSelected();
      dialog.setContainer((ScreenListener) null);
    }
    dialog = canvas;
    dialog.setContainer((ScreenListener) this);
    // The layout runs after dialog is assigned, so the new dialog is sized for the dialog area.
    layoutAll();
    
    final Command leftCommand = dialog.getDefaultCommand();
    final Command rightCommand = dialog.getMainCommand();
    synchronized (pages) {
      // An open page keeps its own soft keys; the dialog's keys are applied later, when run()
      // removes the last page.
      if (pages.isEmpty()) {
        setSoftKeys(leftCommand, rightCommand);
      }
    }
    setCommandFor(dialog.getSelectedCommand(), dialog);
    dialog.onActivated();
    startRefresh();
  }
  
  /**
   * Transitions 4 and 8 move horizontally by the old dialog's width, and 16 and 32 move vertically
   * by the dialog area height, each pair in opposite directions. The outgoing and incoming parts
   * get offsets of the same size so they travel together.
   */
  private void startTransition(Component canvas, int transition, boolean moveOut) {
    MoveAnimation anim = null;
    int dialogHeight = getHeight() - bottomAreaHeight()
        - currentFont().getHeight();
    int dialogWidth = dialog.getLayout().getMaxSize();
    
    switch (transition) {
      case 4:
        if (moveOut) {
          anim = new MoveAnimation(0, 0, 0, dialogWidth, 0, dialogWidth, 0, 50,
              0);
        }
        else {
          anim = new MoveAnimation(0, -dialogWidth, 0, 0, 0, dialogWidth, 0, 50,
              0);
        }
        break;
      case 8:
        if (moveOut) {
          anim = new MoveAnimation(0, 0, 0, -dialogWidth, 0, dialogWidth, 0, 50,
              0);
        }
        else {
          anim = new MoveAnimation(0, dialogWidth, 0, 0, 0, dialogWidth, 0, 50,
              0);
        }
        break;
      case 16:
        if (moveOut) {
          anim = new MoveAnimation(0, 0, 0, 0, dialogHeight, 0,
              dialogHeight, 0, 50);
        }
        else {
          anim = new MoveAnimation(0, 0, -dialogHeight, 0, 0, 0,
              dialogHeight, 0, 50);
        }
        break;
      case 32:
        if (moveOut) {
          anim = new MoveAnimation(0, 0, 0, 0, -dialogHeight, 0, dialogHeight,
              0, 50);
        }
        else {
          anim = new MoveAnimation(0, 0, dialogHeight, 0, 0, 0, dialogHeight, 0,
              50);
        }
        break;
      default:
        throw new IllegalArgumentException();
    }
    anim.setListener(this);
    // Any animation already running on the component is dropped before the new one is attached.
    canvas.removeBehavior();
    canvas.setBehavior(anim);
  }

  /**
   * Event arrays are {type, key, raw key, x, y, raw x, raw y}; key types are 1 press, 2 repeat and
   * 4 release, and key events carry zero coordinates.
   */
  protected final void keyPressed(int keyCode) {
    dispatchEvent(new int[] {
      1, keyCode, keyCode, 0, 0, 0, 0
    });
  }

  protected final void keyReleased(int keyCode) {
    dispatchEvent(new int[] {
      4, keyCode, keyCode, 0, 0, 0, 0
    });
  }

  protected final void keyRepeated(int keyCode) {
    dispatchEvent(new int[] {
      2, keyCode, keyCode, 0, 0, 0, 0
    });
  }

  /**
   * Pointer types are 8 press, 16 drag and 32 release; the position is also stored in the raw
   * slots so shiftPointer can restore it.
   */
  protected final void pointerDragged(int x, int y) {
    dispatchEvent(new int[] {
      16, 0, 0, x, y, x, y
    });
  }

  protected final void pointerPressed(int x, int y) {
    System.out.println("pointer");
    dispatchEvent(new int[] {
      8, 0, 0, x, y, x, y
    });
  }

  protected final void pointerReleased(int x, int y) {
    dispatchEvent(new int[] {
      32, 0, 0, x, y, x, y
    });
  }

  /**
   * Handles an input event of the form {type, key, raw key, x, y, raw x,
   * raw y}.
   */
  private void dispatchEvent(int[] action) {
    try {
      if (busy) {
        return;
      }
      
      // Uses the raw key code because normalizeKey has not run yet. Each digit replaces the
      // previous one and restarts the one-second timeout in tick(); for example '#', '2', '7'
      // leaves 7.
      if (numberInputMode != 0 && (action[0] == 1
          || action[0] == 2)
          && action[2] >= '0' && action[2] <= '9') {
        // Digits after '*' or '#' are collected as a number.
        numberInputTime = System.currentTimeMillis();
        numberInput = action[2] - '0';
        repaint();
        return;
      }
  
      normalizeKey(action);
      boolean dirty = false;
      // Key events have y = 0 and never reach this branch; only pointer events on the footer do.
      if (action[4] > (getHeight() - currentFont().getHeight())) {
        // Pointer events on the soft key bar become soft key events.
        if (middleCommand != null) {
          System.out.println("w: " + getWidth() + " x " + action[3] + " y " + action[4]);
          // With a middle command the footer is split into thirds; on a 240-pixel screen x up to
          // 80 is left (9), 81 to 160 is middle (8) and above 160 is right (10). Without one it is
          // split into halves.
          if ((action[3] > getWidth() / 3) && (action[3] <= 2 * getWidth() / 3)) {
            action[1] = 8;
          }
          else if (action[3] > 2 * getWidth() / 3) {
            action[1] = 10;
          }
          else {
            action[1] = 9;
          }
        }
        else {
          if (action[3] > getWidth() / 2) {
            action[1] = 10;
          }
          else {
            action[1] = 9;
          }
        }
        
        // Pointer types become key types so the soft-key switch below treats a tap like a key
        // press and release.
        switch (action[0]) {
        case 8:
          action[0] = 1;
          break;
        case 16:
          action[0] = 2;
          break;
        case 32:
          action[0] = 4;
          break;
        default:
          break;
        }
      }
      switch (action[1]) {
        // While number input is active this case is skipped and the event continues to the page or
        // dialog. With no middle command, the middle key runs the left command instead.
        case 8:
          if ((numberInputMode == 0)
              && ((middleCommand != null) || (leftCommand != null))) {
            if (middleCommand != null) {
              if ((action[0] == 4) && middlePressed) {
                middlePressed = false;
                handleCommand(middleCommand);
              }
              else if (action[0] != 4) {
                middlePressed = true;
              }
            }
            else {
              if (action[0] == 1) {
                leftPressed = true;
              }
              else if (action[0] == 4) {
                leftPressed = false;
                handleCommand(leftCommand);
              }
            }
            dirty = true;
          }
          break;
        
        case 9:
          // A command runs only on a release that follows a press, so a release arriving after
          // stopRefresh cleared the flag does nothing.
          if ((action[0] == 4) && leftPressed) {
            leftPressed = false;
            handleCommand(leftCommand);
          }
          else if (action[0] != 4) {
            leftPressed = true;
          }
          dirty = true;
          break;

        case 10:
          if ((action[0] == 4) && rightPressed) {
            rightPressed = false;
            handleCommand(rightCommand);
          }
          else if (action[0] != 4) {
            rightPressed = true;
          }
          dirty = true;
          break;

        default:
          break;
      }
      // Soft-key events are consumed here and never reach pages or the dialog.
      if (dirty) {
        repaint();
        return;
      }
      shiftPointer(action);

      // While any page is open, it receives all remaining input and the dialog gets none.
      synchronized (pages) {
        if (!pages.isEmpty()) {
          ItemPanel first = (ItemPanel) pages.firstElement();
          // RIGHT on a menu item that has sub-commands opens the second menu; LEFT on the second
          // menu cancels it and adds the first menu to the stack again.
          if ((first == choicePage) && dialog.hasSubCommands(choicePage.getChoice().getSelectedIndex())
              && (action[1] == Canvas.RIGHT)) {
            choicePage.updateScroll();
            showChoice(dialog.getSubCommands(choicePage.getChoice().getSelectedIndex()),
                dialog.getSubImages(choicePage.getChoice().getSelectedIndex()));
            return;
          }
          if (first == secondChoicePage && action[1] == Canvas.LEFT) {
            secondChoicePage.updateScroll();
            secondChoicePage.setConfirmed(false);
            insertPage(getChoicePage(), false);
            return;
          }
          if (handleDialogKey(first, action)) {
            repaint();
          }
          return;
        }
      }
    
      // During a dialog transition, input is swallowed and keyBlocked is set so that the repeats
      // and release of the key still held are ignored until a new key press or pointer press.
      if (overlay != null) {
        // Consume events during the animations.
        keyBlocked = true;
        return;
      }
      if (keyBlocked && (action[0] != 1) && (action[0] != 8)) {
        return;
      }
      keyBlocked = false;
  
      if (inputListener != null && numberInputMode == 0) {
        shiftPointer(action);
      }
      
      // Subtracts the header height so the pointer is relative to the dialog; for example a header
      // of 40 pixels and a tap at y = 100 gives 60.
      if (dialog != null) {
        // Make the pointer position relative to the dialog area.
        action[4] -= bottomAreaHeight();
        if (handleDialogKey(dialog, action)) {
          repaint();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Ignored unless this canvas is the current screen; dropping the buffer makes paint recreate it
   * at the new size.
   */
  protected final void sizeChanged(int width, int height) {
    if (display.getCurrent() == null
        || !((Object) display.getCurrent()).equals(this)) {
      return;
    }
    rebuildBackgrounds(width);
    backBuffer = null;
    layoutAll();
    repaint();
  }
  
  /**
   * Tiles are a fifth of the width wide, and the repeat count is rounded up when the width is not
   * a multiple of 5.
   */
  private void rebuildBackgrounds(int width) {
    topRepeat = bottomRepeat = width / 5;
    if (width % 5 > 0) {
      topRepeat++;
      bottomRepeat++;
    }
    
    // The header tile is built only when its eight slots differ: the title part uses slots 0 to 3
    // and the row below it uses slots 5 to 8.
    if (!allEqual(new int[]
      { colors[0], colors[1], colors[2], colors[3],
          colors[5], colors[6], colors[7], colors[8] })) {
      topBar = Image.createImage(width / 5, bottomAreaHeight());
      Graphics g = topBar.getGraphics();
      drawGradientBox(g, 0, 0, topBar.getWidth(), titleHeight(),
          colors[0], colors[1], colors[2], colors[3]);
      drawGradientBox(g, 0, titleHeight(), topBar.getWidth(), moreHeight(),
          colors[5], colors[6], colors[7], colors[8]);
    }
    // The footer tile uses slots 11 to 14 and is as tall as the current font.
    if (!allEqual(new int[]
      { colors[11], colors[12], colors[13], colors[14] })) {
      bottomBar = Image.createImage(width / 5, currentFont().getHeight());
      Graphics g = bottomBar.getGraphics();
      drawGradientBox(g, 0, 0, bottomBar.getWidth(), bottomBar.getHeight(),
          colors[11], colors[12], colors[13], colors[14]);
    }
  }
  
  /**
   * A positive JAD override replaces the real height in every layout and hit-test calculation.
   */
  public final int getHeight() {
    if (overrideHeight > 0) {
      return overrideHeight;
    }
    return super.getHeight();
  }
  
  public final int getWidth() {
    if (overrideWidth > 0) {
      return overrideWidth;
    }
    return super.getWidth();
  }

  /**
   * The header height depends on the title image, so everything is laid out again.
   */
  public final void setTitleImage(Image image) {
    titleImage = image;
    layoutAll();
  }
  
  /**
   * The argument is not used; the banner is always cleared.
   */
  public final void clearBanner(Image image) {
    setBanner(null);
  }
  
  /**
   * The same banner object is ignored. A banner that appears, disappears or changes size changes
   * the header height and forces a full layout, while one of equal size is only placed again and
   * redrawn.
   */
  public final void setBanner(AnimatedImage banner) {
    if (banner != null && banner.equals(this.banner)) {
      return;
    }
    if (this.banner == null && banner != null
        || this.banner != null && banner == null) {
      this.banner = banner;
      layoutAll();
    }
    else if (this.banner != null && banner != null
        && (this.banner.getLayout().getMaxSize() != banner.getLayout().getMaxSize()
        || this.banner.getLayout().getSize() != banner.getLayout().getSize())) {
      this.banner = banner;
      layoutAll();
    }
    else {
      // Two banners are the same size. Simply swap in the new one and redraw.
      this.banner = banner;
      layoutBanner();
      repaint();
    }
  }

  /**
   * A front page takes the command first: its default command marks it confirmed and dismissed,
   * its main command marks it cancelled and dismissed, and any other command selects. run() then
   * animates it out and fires the result.
   */
  private void handleCommand(Command c) {
    if (c == null) {
      return;
    }
    synchronized (pages) {
      if (!pages.isEmpty()) {
        final ItemPanel panel = (ItemPanel) pages.firstElement();
        synchronized (panel) {
          if (c.equals(panel.getDefaultCommand())) {
            panel.setConfirmed(true);
            panel.dismissed = true;
          }
          else if (c.equals(panel.getMainCommand())) {
            panel.setConfirmed(false);
            panel.dismissed = true;
          }
          else {
            panel.onSelect();
          }
        }
        return;
      }
    }
    
    if (dialog != null) {
      
      if (c.equals(dialog.getMainCommand())) {
        dialog.fireMainCommand();
        return;
      }
      // A default command with a command list opens a menu of those commands, preferring long
      // labels and showing each command's image, instead of firing it.
      if (c.equals(dialog.getDefaultCommand()) && dialog.getCommands() != null
          && dialog.getCommands().size() > 0) {
        // Show the dialog's commands as a choice page.
        dialog.notifyListener(6);
        ItemPanel menu = getChoicePage();
        Choice form = menu.getChoice();
        form.deleteAll();
        for (int i = 0, count = dialog.getCommands().size(); i < count; i++) {
          final Command option = (Command) dialog.getCommands().elementAt(i);
          final Image icon = (Image) dialog.getCommandImages().get(option);
          form.append(option.getLongLabel() != null ? option.getLongLabel() : option.getLabel(), icon);
          if (dialog.hasSubCommands(i)) {
            menu.findNextSelectable(i, true);
          }
        }
        insertPage(menu, false);
        return;
      }
      if (c.equals(dialog.getDefaultCommand())) {
        dialog.fireDefaultCommand();
        return;
      }
      if (c.equals(null)) {
        return;
      }
      dialog.onSelect();
    }
  }

  /**
   * Header height is the title row plus the row below it; for example a 20-pixel title image gives
   * 22, and a 30-pixel banner with a 15-pixel font gives 32, so 54 in all.
   */
  private int bottomAreaHeight() {
    return titleHeight() + moreHeight();
  }
  
  /**
   * The row below the title fits whichever is taller: the default font, or the banner plus 2
   * pixels.
   */
  private int moreHeight() {
    if ((banner != null)
        && ((banner.getLayout().getSize() + 2) > Font.getDefaultFont().getHeight())) {
      return banner.getLayout().getSize() + 2;
    }
    return Font.getDefaultFont().getHeight();
  }
  
  private int titleHeight() {
    if (titleImage != null) {
      return titleImage.getHeight() + 2;
    }
    return 0;
  }
  
  /**
   * Width left of the banner, which is anchored at the right edge.
   */
  public final int contentWidth() {
    int width = getWidth();
    if (banner != null) {
      width -= banner.getLayout().getMaxSize();
    }
    return width;
  }
  
  public final Image getImage(Component owner, int mask) {
    return null;
  }

  public final Object getItem(int key, int type) {
    throw new RuntimeException();
  }

  /**
   * Lays the component out to the full screen width and the page area height.
   */
  public final void handleItem(Component slot) {
    slot.relayout(getWidth(), pageAreaHeight());
  }

  public final void handleItemAt(Component panel, int offset) {
    if (panel == null && inputListener != null) {
    }
  }
  
  public final void refresh() {
    repaint();
  }
  
  /**
   * The slot number is passed on as the scroll direction.
   */
  public final void onSlotChanged(int slot, Component widget) {
    widget.scrollStep(slot, 0, 0, null);
  }

  /**
   * When the dialog reports a change and no page is open, its soft keys are read again.
   */
  public final void removeItem(Component widget) {
    if (widget.equals(dialog)) {
      synchronized (pages) {
        if (pages.isEmpty()) {
          setSoftKeys(dialog.getDefaultCommand(), dialog.getMainCommand());
        }
      }
      return;
    }
  }
  
  /**
   * Makes this canvas the current screen again, through the display thread.
   */
  public final void dismiss() {
    setScreen((Displayable) this);
  }
  
  public final void setInputListener(AppController inputListener) {
    this.inputListener = inputListener;
  }
  
  /**
   * Becoming visible lays everything out, restarts the timer and repaints.
   */
  protected final void showNotify() {
    layoutAll();
    startRefresh();
    repaint();
  }
  
  /**
   * Hiding stops the timer and clears pressed, blocked and number-input state so nothing carries
   * over when the screen returns.
   */
  protected final void hideNotify() {
    stopRefresh();
  }
  
  /**
   * Sets visible every time, but starts only one timer; a second call while it runs does nothing
   * more.
   */
  private void startRefresh() {
    visible = true;
    if (refreshTimer != null) {
      return;
    }
    lastTickTime = System.currentTimeMillis();
    refreshTimer = new Timer();
    // Each tick runs at a fixed rate every refreshDelay milliseconds, 50 by default.
    refreshTimer.scheduleAtFixedRate(new SerialTask(this), refreshDelay,
      refreshDelay);
  }
  
  private void stopRefresh() {
    visible = false;
    leftPressed = false;
    rightPressed = false;
    middlePressed = false;
    keyBlocked = false;
    numberInputMode = 0;
    numberInputTime = 0;
    numberInput = -1;
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }
  
  /**
   * Sets the left and right soft key commands.
   */
  private void setSoftKeys(Command leftCommand, Command rightCommand) {
    this.leftCommand = leftCommand;
    this.rightCommand = rightCommand;
    repaint();
  }
  
  private void setMiddleCommand(Command middleCommand) {
    this.middleCommand = middleCommand;
    repaint();
  }
    
  /**
   * Mode-2 pages never set the middle key, and a non-page owner must be the current dialog. The
   * command is applied only when the owner is on top: the front page, or the dialog while no page
   * is open.
   */
  public final void setCommandFor(Command middleCommand, ItemContainer owner) {
    if ((owner instanceof ItemPanel)
        && (((ItemPanel) owner).mode == 2)) {
      return;
    }
    if (!(owner instanceof ItemPanel) && (owner != dialog)) {
      return;
    }
    synchronized (pages) {
      if (pages.isEmpty() || (owner == pages.firstElement())) {
        setMiddleCommand(middleCommand);
      }
    }
  }
  
  /**
   * Screen height minus the header and the footer.
   */
  private int pageAreaHeight() {
    return getHeight() - bottomAreaHeight() - currentFont().getHeight();
  }
  
  /**
   * Built once as a mode-0 page using the labels current at that moment; setLabels and resetLayout
   * drop it so it is rebuilt.
   */
  private ItemPanel getChoicePage() {
    if (choicePage == null) {
      choicePage = createPage(0, null);
      choicePage.setDefaultCommand(new Command(okLabel, Command.OK, 0));
      choicePage.setDefaultCommand(new Command(cancelLabel,
          Command.CANCEL, 0));
    }
    return choicePage;
  }

  private ItemPanel getSecondChoicePage() {
    if (secondChoicePage == null) {
      secondChoicePage = createPage(0, null);
      secondChoicePage.setDefaultCommand(new Command(okLabel,
        Command.OK, 0));
      secondChoicePage.setDefaultCommand(new Command(cancelLabel,
        Command.CANCEL, 0));
    }
    return secondChoicePage;
  }

  /**
   * codes runs in parallel with commands and may be null for no icons; a shorter array throws
   * ArrayIndexOutOfBoundsException.
   */
  private void showChoice(Command[] commands, Image[] codes) {
    ItemPanel form = getSecondChoicePage();
    Choice picker = form.getChoice();
    picker.deleteAll();
    for (int i = 0; i < commands.length; i++) {
      picker.append(commands[i].getLongLabel() != null ? commands[i]
        .getLongLabel() : commands[i].getLabel(), codes == null ? null
        : codes[i]);
    }
    insertPage(getSecondChoicePage(), false);
  }
  
  /**
   * The page is laid out to the full screen and scrolled to its start before moving. The direction
   * comes from enterModes by page mode, except that the second menu always enters from the right.
   */
  private void animatePageIn(ItemPanel canvas) {
    final int maxScreenWidth = getWidth();
    final int maxScreenHeight = getHeight();
    final BoxMeasure size = canvas.getLayout();

    canvas.setContainer((ScreenListener) this);
    canvas.relayout(maxScreenWidth, maxScreenHeight);
    canvas.scrollStep(0, 0, 0, null);
    canvas.removeBehavior();

    int initialX = 0;
    int initialY = 0;
    int targetX = 0;
    int targetY = 0;
    int enterMode = enterModes[canvas.mode];
    if (canvas == secondChoicePage) {
      enterMode = 8;
    }
    
    switch (enterMode) {
      // Anchor 36 is LEFT | BOTTOM; the target x centers the page, for example (240 - 216) / 2 =
      // 12, with its bottom on the footer's top edge.
      case 4: // Slide in from the left above the soft keys.
        initialX = -size.getMaxSize();
        initialY = maxScreenHeight - currentFont().getHeight();
        targetX = (maxScreenWidth - size.getMaxSize()) / 2;
        targetY = maxScreenHeight - currentFont().getHeight();
        size.setWidth(36);
        break;
        
      case 8: // Slide in from the right above the soft keys.
        initialX = maxScreenWidth;
        initialY = maxScreenHeight - currentFont().getHeight();
        targetX = (maxScreenWidth - size.getMaxSize()) / 2;
        targetY = maxScreenHeight - currentFont().getHeight();
        size.setWidth(36);
        break;
        
      case 16: // Slide down from above the screen.
        // Anchor 17 is HCENTER | TOP, so the page hangs centered just below the header.
        initialX = maxScreenWidth / 2;
        initialY = -size.getSize();
        targetX = maxScreenWidth / 2;
        targetY = bottomAreaHeight();
        size.setWidth(17);
        break;

      case 32: // Slide up from below the screen.
        // Anchor 33 is HCENTER | BOTTOM, so the page rises until its bottom meets the footer.
        initialX = maxScreenWidth / 2;
        initialY = maxScreenHeight + size.getSize();
        targetX = maxScreenWidth / 2;
        targetY = maxScreenHeight - currentFont().getHeight();
        size.setWidth(33);
        break;

      // Any other mode leaves all positions at 0.
      default:
        break;
    }
    
    // Without animations the move starts at its target, so the page appears in place.
    if (!animationsEnabled) {
      initialX = targetX;
      initialY = targetY;
    }
    MoveAnimation anim = new MoveAnimation(0, initialX, initialY, targetX,
      targetY, targetX - initialX, targetY - initialY, 80, 80);
    anim.setListener(this);
    canvas.setBehavior(anim);
  }

  /**
   * Uses exitModes by page mode, except that a mode-1 page with commands leaves left when
   * confirmed and right when cancelled, and the second menu always leaves right. Each case mirrors
   * its enter case.
   */
  private void animatePageOut(ItemPanel canvas) {
    int maxScreenWidth = getWidth();
    int maxScreenHeight = getHeight();
    BoxMeasure size = canvas.getLayout();

    canvas.removeBehavior();

    int initialX = 0;
    int initialY = 0;
    int targetX = 0;
    int targetY = 0;
    int exitMode = exitModes[canvas.mode];
    if ((canvas.mode == 1)
        && ((canvas.getDefaultCommand() != null) || (canvas.getMainCommand() != null))) {
      // Confirmed prompts leave to the left, cancelled ones to the right.
      if (canvas.isConfirmed()) {
        exitMode = 4;
      }
      else {
        exitMode = 8;
      }
    }
    else if (canvas == secondChoicePage) {
      exitMode = 8;
    }

    switch (exitMode) {
    case 4:
      initialX = (maxScreenWidth - size.getMaxSize()) / 2;
      initialY = maxScreenHeight - currentFont().getHeight();
      targetX = -size.getMaxSize();
      targetY = maxScreenHeight - currentFont().getHeight();
      size.setWidth(36);
      break;
      
    case 8:
      initialX = (maxScreenWidth - size.getMaxSize()) / 2;
      initialY = maxScreenHeight - currentFont().getHeight();
      targetX = maxScreenWidth;
      targetY = maxScreenHeight - currentFont().getHeight();
      size.setWidth(36);
      break;
        
    case 16:
      initialX = maxScreenWidth / 2;
      initialY = bottomAreaHeight();
      targetX = maxScreenWidth / 2;
      targetY = -size.getSize();
      size.setWidth(17);
      break;

    case 32:
      initialX = maxScreenWidth / 2;
      initialY = maxScreenHeight - currentFont().getHeight();
      targetX = maxScreenWidth / 2;
      targetY = maxScreenHeight + size.getSize();
      size.setWidth(33);
      break;

    default:
      break;
    }
    
    if (!animationsEnabled) {
      initialX = targetX;
      initialY = targetY;
    }
    MoveAnimation anim = new MoveAnimation(0, initialX, initialY, targetX,
      targetY, 1, 1, 400, 400);
    anim.setListener(this);
    canvas.setBehavior(anim);
  }
  
  /**
   * When a dismissed page finishes its exit, it stops being drawn and is detached, and run()
   * removes it on its next tick; a page that only finished entering stays pending. Clearing the
   * overlay ends the dialog transition and lets input reach the dialog again.
   */
  public final void onMoveFinished(MoveAnimation animation, Component target) {
    animation.setListener((AnimationListener) null);
    target.removeBehavior();

    if (target instanceof ItemPanel) {
      final ItemPanel canvas = (ItemPanel) target;
      if (canvas.dismissed) {
        canvas.pending = false;
        target.setContainer((ScreenListener) null);
      }
      return;
    }
    if (target == overlay) {
      overlay = null;
    }
  }

  /**
   * Front page states: not dismissed and not pending means it has just reached the front, so it
   * takes the soft keys and slides in. Dismissed, still pending and no animation running means it
   * starts its exit. Dismissed and no longer pending means its exit has ended, so it is removed.
   */
  public final void run() {
    if (!visible) {
      return;
    }
    try {
      ItemPanel canvas = null;
      boolean pageDismissed = false;
      synchronized (pages) {
        if (!pages.isEmpty()) {
          canvas = (ItemPanel) pages.firstElement();
          if (!canvas.dismissed && !canvas.pending) {
            // New front page: take over the soft keys and slide it in.
            setSoftKeys(canvas.getDefaultCommand(), canvas.getMainCommand());
            setMiddleCommand(canvas.getSelectedCommand());
            canvas.pending = true;
            animatePageIn(canvas);
          }
          else if (canvas.dismissed && canvas.pending && !canvas.hasBehavior()) {
            animatePageOut(canvas);
          }
          else if (canvas.dismissed && !canvas.pending) {
            // Soft keys pass to the next page, or to the dialog, or are cleared when nothing is
            // left.
            pages.removeElement(canvas);
            if (!pages.isEmpty()) {
              ItemPanel newFront = (ItemPanel) pages.firstElement();
              setSoftKeys(newFront.getDefaultCommand(), newFront.getMainCommand());
              setMiddleCommand(newFront.getSelectedCommand());
            }
            else if (dialog != null) {
              setSoftKeys(dialog.getDefaultCommand(), dialog.getMainCommand());
              setMiddleCommand(dialog.getSelectedCommand());
            }
            else {
              setSoftKeys((Command) null, (Command) null);
              setMiddleCommand((Command) null);
            }
            pageDismissed = true;
          }
        }
      }
      // Commands fire after the lock on pages is released. A confirmed first menu opens the second
      // menu when its item has sub-commands, and otherwise fires that item's command; a confirmed
      // second menu fires the pair of selected indexes.
      if (pageDismissed) {
        if (canvas.isConfirmed()) {
          if (canvas == choicePage) {
            final int index = choicePage.getChoice().getSelectedIndex();
            if (dialog.hasSubCommands(index)) {
              showChoice(dialog.getSubCommands(index),
                dialog.getSubImages(index));
            }
            else {
              dialog.fireCommand(index);
            }
          }
          else if (canvas == secondChoicePage) {
            dialog.fireSubCommand(choicePage.getChoice().getSelectedIndex(),
                    secondChoicePage.getChoice().getSelectedIndex());
          }
          else {
            canvas.fireDefaultCommand();
          }
        }
        else {
          canvas.fireMainCommand();
        }
      }
      synchronized (queuedPages) {
        if (!queuedPages.isEmpty()) {
          final ItemPanel page = (ItemPanel) queuedPages.firstElement();
          // queuedSince -1 means the front notification has not been shown yet; after
          // autoHideDelay it is dismissed, and once its exit ends it is removed so the next one
          // can start on the next tick.
          if (queuedSince == -1) {
            page.pending = true;
            animatePageIn(page);
            queuedSince = System.currentTimeMillis();
          }
          else if (!page.isDismissed()
              && (System.currentTimeMillis() - queuedSince > autoHideDelay)) {
            page.dismissed = true;
            animatePageOut(page);
          }
          else if (page.isDismissed() && !page.pending) {
            queuedPages.removeElement(page);
            queuedSince = -1;
          }
        }
      }
      if (tick()) {
        repaint();
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * The clip is stored as x, y, width and height in the first four slots; restoreClip reads the
   * same layout.
   */
  public static void saveClip(Graphics graphics, int[] clip) {
    clip[0] = graphics.getClipX();
    clip[1] = graphics.getClipY();
    clip[2] = graphics.getClipWidth();
    clip[3] = graphics.getClipHeight();
  }
  
  public static void restoreClip(Graphics graphics, int[] clip) {
    graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
  }

  /**
   * Compares every element with the first; an empty array throws ArrayIndexOutOfBoundsException.
   */
  public static boolean allEqual(int[] ints) {
    int last = ints[0];
    for (int i = 1; i < ints.length; i++) {
      if (last != ints[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Draws two stacked gradients (fc to bc, then ec to oc), or a single one
   * from fc to oc when bc or ec is unset (-1).
   */
  public static void drawGradientBox(Graphics graphics, int x, int y, int w,
      int h, int fc, int bc, int ec, int oc) {
    if (bc != -1 && ec != -1) {
      // An odd height gives the extra row to the second half; for example 15 becomes 7 and 8.
      int firstHeight = h / 2;
      int secondHeight = firstHeight;
      if (h % 2 != 0) {
        secondHeight++;
      }
      fillGradient(graphics, 0, y, w, firstHeight, fc, bc);
      fillGradient(graphics, 0, y + firstHeight, w, secondHeight, ec, oc);
      return;
    }
    fillGradient(graphics, 0, y, w, h, fc, oc);
  }

  // Fill a vertical gradient
  private static void fillGradient(Graphics g, int x, int y, int width,
      int height, int c1, int c2) {
    if (height <= 0 || width <= 0) {
      return;
    }
    // extract rgb values
    int r1 = (c1 >> 16) & 0xFF;
    int g1 = (c1 >> 8) & 0xFF;
    int b1 = c1 & 0xFF;
    int r2 = (c2 >> 16) & 0xFF;
    int g2 = (c2 >> 8) & 0xFF;
    int b2 = c2 & 0xFF;

    // calculate the step size
    long rs = (((long) (r2 - r1) << 8) << 8) / ((long) height << 8);
    long gs = (((long) (g2 - g1) << 8) << 8) / ((long) height << 8);
    long bs = (((long) (b2 - b1) << 8) << 8) / ((long) height << 8);

    int r = r1;
    int gx = g1;
    int bx = b1;
    int i;

    // begin loop to draw the lines
    for (i = 0; i < height; i++) {
      // define color
      g.setColor(r, gx, bx);
      // draw line
      g.drawLine(x, y + i, x + width - 1, y + i);

      // The color for the next line is r1 + i * step / 256; for example i = 5 gives (5 * 6528) >>
      // 8 = 127. It is computed from the index just drawn, so the first two lines share the start
      // color.
      long yMulti = ((long) i << 8);

      // calculate new color values
      r = r1 + ((int) ((yMulti * rs) >> 8) >> 8);
      gx = g1 + ((int) ((yMulti * gs) >> 8) >> 8);
      bx = b1 + ((int) ((yMulti * bs) >> 8) >> 8);
    }

  }

  /**
   * Nearest-neighbour scaling: two accumulators step over range = max(source, target) to map each
   * target row and column to a source one. For example 4 source rows scaled to 8 give rows 0, 0,
   * 1, 1, 2, 2, 3, 3. The source image's alpha is kept in the result.
   */
  public static final Image scaleImage(Image source, int width, int height) {
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();
    int[] sourceBitmap = new int[sourceWidth * sourceHeight];
    source.getRGB(sourceBitmap, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
    short[] verticalIndex = new short[height];
    short[] horizontalIndex = new short[width];

    // Map each target row to a source row.
    int sourceRow = 0;
    int targetRow = 0;
    int sourceAcc = 0;
    int targetAcc = 0;
    int range = (sourceHeight > height) ? sourceHeight : height;
    for (int i = 0; i <= range; i++) {
      // Each entry is written before its target index moves on, so the last index written is
      // height - 1 even though the loop runs range + 1 times.
      verticalIndex[targetRow] = (short) sourceRow;
      sourceAcc += sourceHeight;
      targetAcc += height;
      if (sourceAcc > range) {
        sourceAcc -= range;
        sourceRow++;
      }
      if (targetAcc > range) {
        targetAcc -= range;
        targetRow++;
      }
    }

    // Map each target column to a source column.
    int sourceColumn = 0;
    int targetColumn = 0;
    sourceAcc = 0;
    targetAcc = 0;
    range = (sourceWidth > width) ? sourceWidth : width;
    for (int i = 0; i <= range; i++) {
      horizontalIndex[targetColumn] = (short) sourceColumn;
      sourceAcc += sourceWidth;
      targetAcc += width;
      if (sourceAcc > range) {
        sourceAcc -= range;
        sourceColumn++;
      }
      if (targetAcc > range) {
        targetAcc -= range;
        targetColumn++;
      }
    }

    int[] bitmap = new int[width * height];
    int targetOffset = 0;
    int sourceOffset = 0;
    short lastRow = -1;
    for (int row = 0; row < height; row++) {
      // A repeated source row is copied from the target row just built instead of being sampled
      // again.
      if (lastRow == verticalIndex[row]) {
        // Same source row as before: copy the previous target row.
        System.arraycopy(bitmap, targetOffset - width, bitmap, targetOffset, width);
      } else {
        sourceOffset = verticalIndex[row] * sourceWidth;
        for (int column = 0; column < width; column++) {
          bitmap[targetOffset + column] = sourceBitmap[sourceOffset + horizontalIndex[column]];
        }
      }
      lastRow = verticalIndex[row];
      targetOffset += width;
    }

    try {
      System.gc();
    } catch (Throwable t) {
    }

    return Image.createRGBImage(bitmap, width, height, true);
  }

  /**
   * Draws a square box filled with slot 30 and outlined with slot 29; when selected, two triangles
   * in slot 31 form a check mark inset by one pixel.
   */
  public static void drawDropdownButton(Graphics g, int bgColor, int y,
      int width, int height, boolean selected) {
    g.setColor(colors[30]);
    g.fillRect(0, y, width, height);
    g.setColor(colors[29]);
    g.drawRect(0, y, width - 1, height - 1);
    y++;
    width -= 2;
    height -= 2;
    if (selected) {
      // Check mark.
      g.translate(1, y);
      g.setColor(colors[31]);
      g.fillTriangle(0, height / 2, width / 2, (height * 2) / 3, width / 2,
      height);
      g.fillTriangle(width / 2, (height * 2) / 3, width / 2, height, width, 0);
      g.translate(-1, -y);
    }
  }
  
  /**
   * Draws a filled circle in slot 32 with a one-pixel-inset circle in slot 33; when selected, adds
   * an inner dot in slot 34 and a ring in slot 35.
   */
  public static void drawRoundButton(Graphics g, int bgColor, int y, int width,
      int height, boolean selected) {
    g.setColor(colors[32]);
    g.fillArc(0, y, width, height, 0, 360);
    y++;
    width -= 2;
    height -= 2;
    g.setColor(colors[33]);
    g.fillArc(1, y, width, height, 0, 360);
    if (selected) {
      y += 2;
      width -= 4;
      height -= 4;
      g.setColor(colors[34]);
      g.fillArc(3, y, width, height, 0, 360);
      g.setColor(colors[35]);
      y++;
      width -= 2;
      height -= 2;
      g.drawArc(4, y, width, height, 0, 360);
    }
  }

  /**
   * Static package-level accessors give other classes in the package access to private state and
   * the refresh timer.
   */
  static boolean isVisible(ScreenCanvas screen) {
    return screen.visible;
  }

  static Display displayOf(ScreenCanvas screen) {
    return screen.display;
  }

  static ItemPanel transientPageOf(ScreenCanvas screen) {
    return screen.transientPage();
  }

  static void startRefresh(ScreenCanvas screen) {
    screen.startRefresh();
  }

  static void stopRefresh(ScreenCanvas screen) {
    screen.stopRefresh();
  }
  
  private Display display;
  /**
   * The main content under the header; it receives input only while no page is open and no
   * transition overlay exists.
   */
  private ItemContainer dialog = null;
  /**
   * Image of the outgoing dialog during a transition; while it is non-null, dispatchEvent swallows
   * input, and onMoveFinished clears it.
   */
  private AnimatedImage overlay = null;
  /**
   * Menu of the dialog's commands, built lazily by getChoicePage.
   */
  private ItemPanel choicePage;

  /**
   * Menu of one command's sub-commands, opened from choicePage.
   */
  private ItemPanel secondChoicePage;

  private AnimatedImage banner;
  private Image titleImage;
  private int pendingCount = 0;
  /**
   * Off-screen frame buffer, recreated whenever the screen size changes.
   */
  private Image backBuffer;
  private Graphics backGraphics;
  /**
   * Gradient tile for the header, or null for a flat fill; topRepeat is how many tiles are drawn
   * across.
   */
  private Image topBar;
  private int topRepeat;
  private Image bottomBar;
  private int bottomRepeat;
  /**
   * Modal pages with the front one at index 0; locked on itself by the event, timer and paint
   * paths.
   */
  private Vector pages;
  /**
   * Notifications shown one at a time for autoHideDelay milliseconds.
   */
  private Vector queuedPages;
  private Timer refreshTimer;
  /**
   * Set by startRefresh and cleared by stopRefresh; paint and run do nothing while it is false.
   */
  private boolean visible = false;
  private AppController inputListener;
  private long lastTickTime = 0;
  /**
   * Set by showAfterDelay and cleared by cancelDelayed; drops all input while true.
   */
  private boolean busy = false;
  /**
   * Ignores repeats and releases after input was swallowed during a transition.
   */
  private boolean keyBlocked = false;
  /**
   * Time the front notification appeared, or -1 while it is not yet shown.
   */
  private long queuedSince = -1;
  private Command leftCommand;
  private Command rightCommand;
  private Command middleCommand;
  /**
   * Set on press, so that a command runs only on the release that follows it.
   */
  private boolean leftPressed = false;
  private boolean rightPressed = false;
  private boolean middlePressed = false;
  /**
   * 0 when off, otherwise the character '*' or '#'; numberInput is -1 when no digit has been
   * entered.
   */
  private int numberInputMode = 0;
  private long numberInputTime = 0;
  private int numberInput = -1;
  private boolean showDebugOverlay = false;
  private long peakMemory = 0;
  private long lastDebugSample;
  private boolean resized = false;
  private boolean suspended = false;
  
  private Timer delayTimer;
  private ItemPanel transientPage;
  /**
   * -1 means the real canvas size is used.
   */
  private static int overrideWidth = -1;
  private static int overrideHeight = -1;
  /**
   * Remap targets used by toFontSize, toFontStyle and toFontFace.
   */
  private static int sizeSmall = Font.SIZE_SMALL;
  private static int sizeNone = 0;
  private static int sizeLarge = Font.SIZE_LARGE;
  private static int stylePlain = Font.STYLE_PLAIN;
  private static int styleItalic = Font.STYLE_ITALIC;
  private static int styleBold = Font.STYLE_BOLD;
  private static int faceSystem = Font.FACE_SYSTEM;
  private static int faceProportional = Font.FACE_PROPORTIONAL;
  private static int faceMonospace = Font.FACE_MONOSPACE;

  public static int frameCount = 0;
  private static int lastKeyCode = 0;
  private static int lastKeyAction = 0;
  /**
   * Size passed to currentFont, which sets the footer height.
   */
  private static int fontSize = Font.SIZE_SMALL;
  private static int lastPointerX = 0;
  private static int lastPointerY = 0;
  private static int lastPointerAction = 0;
  /**
   * Default soft-key and back codes, replaceable from the JAD properties in create().
   */
  private static int softKeyLeftCode = -6;
  private static int softKeyRightCode = -7;
  private static int keyBackCode = -11;
  
  /**
   * Refresh timer period in milliseconds.
   */
  public static int refreshDelay = 50;

  /**
   * Indexed by ItemPanel.mode, so they need an entry for every mode a page can have.
   */
  private static int[] enterModes;
  private static int[] exitModes;
}
