/*
 * Lays out and paints a text field whose text can contain smiley codes, which are drawn as frames
 * of one shared animated image. setText stores the raw text. onSizeChanged turns it into the
 * `lines` field using wrapWithSmileys or wrapWords, picks a row height and sets the layout height.
 * paintContent then draws from `lines` in one of three forms: null for one unwrapped string,
 * int[]{start, end} rows, or, when `active`, Vectors of int[]{smiley index or -1, start, end,
 * width}. onLongPress drives ticker scrolling and caret blinking, and scrollStep moves a keyboard
 * selection set up by startSelectLeft or startSelectRight. onSelect opens a TextBox, and
 * commandAction returns its text or inserts a smiley picked from a GridCanvas. The smiley tables
 * are static and shared by every instance.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text-box widget with smiley support.
 */
public final class
  SmileyTextBox
 extends Component
 implements CommandListener {
  /** Maps smiley codes (Strings) to Integer (smiley image indices) */
  private static Hashtable smileyCodes;
  /** Smiley delimiters */
  private static char[] smileyDelimiters;
  /** Smiley map in use: codes (Strings) to Integer (smiley image indices) */
  private static Hashtable activeSmileys;
  /** Smiley delimiters in use */
  private static char[] activeDelimiters;
  /** Component with all smileys */
  private static AnimatedImage smileySet;
  /** Identifies the text displaying style */
  private int displayStyle = 0;
  /** Text constraints */
  private int constraints = 0;
  /** Maximum text size of the editing box */
  private int maxSize = 160;
  /** Text as entered by the user (raw format) */
  private String text;
  /** Text, filtered for display (only used for password) */
  private String displayText;
  /** If style has any multiple line, the rows are stored here */
  private Vector lines = new Vector();
  /** Width of the single-line content */
  private int contentWidth = 0;
  private boolean pendingRedraw = false;
  /** Caret blink state */
  private boolean caretVisible = false;
  /** Indicates whether the text was cut and ends with an ellipsis */
  private boolean truncated = false;
  /** Counts time between blinks */
  private int blinkElapsed = 0;
  /** Counts time between scroll steps */
  private int scrollElapsed = 0;
  /** Counts time between start of horizontal scroll and first movement */
  private int scrollPause = 0;
  /** Offset used to scroll truncated unfocused contents. */
  private int scrollOffset3 = 0;
  /** Indicates whether the box can go to editing mode */
  private boolean editing = false;
  /** Maximum number of rows displayed */
  private int maxRows = Integer.MAX_VALUE;
  /** Clip rectangle variable */
  private int[] clipRect = new int[4];
  /** If editing the text, this contains a reference to the real text box */
  private TextBox textBox = null;
  /** Indicates whether text selection mode is on */
  private boolean selecting = false;
  /** Indicates whether the text has been selected moving forward */
  private boolean selectForward = false;
  /** Indicates whether the text has been selected moving backwards */
  private boolean selectBackward = false;
  /** Row that holds the end of the selection */
  private int cursorLine;
  /** Initial or final position of the caret in the selection */
  private int cursorPos;
  /** Final or initial position of the caret in the selection */
  private int selectionEnd;

  /** Initializes the smiley map and other working variables supporting smileys. */
  static {
    //----------------- Set up list of smiley codes and positions ----------------

    smileyCodes = new Hashtable();

    // Each code maps to a frame index in smileySet, and several spellings share one index. Upper-
    // and lower-case forms are listed separately because wrapWithSmileys finds codes with the
    // case-sensitive String.indexOf.
    smileyCodes.put(":-)", new Integer(0));
    smileyCodes.put(":)",  new Integer(0));
    smileyCodes.put(":-d", new Integer(1));
    smileyCodes.put(":-D", new Integer(1));
    smileyCodes.put(":d", new Integer(1));
    smileyCodes.put(":D", new Integer(1));
    smileyCodes.put(";-)", new Integer(2));
    smileyCodes.put(";)", new Integer(2));
    smileyCodes.put(":-o", new Integer(3));
    smileyCodes.put(":-O", new Integer(3));
    smileyCodes.put(":O", new Integer(3));
    smileyCodes.put(":o", new Integer(3));
    smileyCodes.put(":-p", new Integer(4));
    smileyCodes.put(":-P", new Integer(4));
    smileyCodes.put(":P", new Integer(4));
    smileyCodes.put(":p", new Integer(4));
    smileyCodes.put("(H)", new Integer(5));
    smileyCodes.put("(h)", new Integer(5));
    smileyCodes.put(":-@", new Integer(6));
    smileyCodes.put(":@", new Integer(6));
    smileyCodes.put(":-s", new Integer(7));
    smileyCodes.put(":-S", new Integer(7));
    smileyCodes.put(":s", new Integer(7));
    smileyCodes.put(":S", new Integer(7));
    smileyCodes.put(":-$", new Integer(8));
    smileyCodes.put(":$", new Integer(8));
    smileyCodes.put(":-(", new Integer(9));
    smileyCodes.put(":(", new Integer(9));
    smileyCodes.put(":'(", new Integer(10));
    smileyCodes.put(":|", new Integer(11));
    smileyCodes.put("(a)", new Integer(12));
    smileyCodes.put("(A)", new Integer(12));
    smileyCodes.put("8o|", new Integer(13));
    smileyCodes.put("8-|", new Integer(14));
    smileyCodes.put("+o(", new Integer(15));
    smileyCodes.put("<:o)", new Integer(16));
    smileyCodes.put("|-)", new Integer(17));
    smileyCodes.put("*-)", new Integer(18));
    smileyCodes.put(":-#", new Integer(19));
    smileyCodes.put(":-*", new Integer(20));
    smileyCodes.put("^o)", new Integer(21));
    smileyCodes.put("8-)", new Integer(22));
    smileyCodes.put("(k)", new Integer(23));
    smileyCodes.put("(K)", new Integer(23));
    smileyCodes.put("(l)", new Integer(24));
    smileyCodes.put("(L)", new Integer(24));
    smileyCodes.put("(u)", new Integer(25));
    smileyCodes.put("(U)", new Integer(25));
    smileyCodes.put("(#)", new Integer(26));
    smileyCodes.put("(r)", new Integer(27));
    smileyCodes.put("(R)", new Integer(27));
    smileyCodes.put("({)", new Integer(28));
    smileyCodes.put("(})", new Integer(29));
    smileyCodes.put("(S)", new Integer(30));
    smileyCodes.put("(*)", new Integer(31));
    smileyCodes.put("(g)", new Integer(32));
    smileyCodes.put("(G)", new Integer(32));
    smileyCodes.put("(^)", new Integer(33));
    smileyCodes.put("(f)", new Integer(34));
    smileyCodes.put("(F)", new Integer(34));
    smileyCodes.put("(w)", new Integer(35));
    smileyCodes.put("(W)", new Integer(35));
    smileyCodes.put("(um)", new Integer(36));
    smileyCodes.put("(y)", new Integer(37));
    smileyCodes.put("(Y)", new Integer(37));
    smileyCodes.put("(n)", new Integer(38));
    smileyCodes.put("(N)", new Integer(38));
    smileyCodes.put("(b)", new Integer(39));
    smileyCodes.put("(B)", new Integer(39));
    smileyCodes.put("(sn)", new Integer(40));
    smileyCodes.put("(o)", new Integer(41));
    smileyCodes.put("(O)", new Integer(41));
    smileyCodes.put("(i)", new Integer(42));
    smileyCodes.put("(I)", new Integer(42));
    smileyCodes.put("(c)", new Integer(43));
    smileyCodes.put("(C)", new Integer(43));
    smileyCodes.put("(t)", new Integer(44));
    smileyCodes.put("(T)", new Integer(44));
    smileyCodes.put("(mp)", new Integer(45));
    smileyCodes.put("(ap)", new Integer(46));
    smileyCodes.put("(au)", new Integer(47));
    smileyCodes.put("(m)", new Integer(48));
    smileyCodes.put("(M)", new Integer(48));
    smileyCodes.put("(@)", new Integer(49));
    smileyCodes.put("(&)", new Integer(50));
    smileyCodes.put("(bah)", new Integer(51));
    smileyCodes.put("(p)", new Integer(52));
    smileyCodes.put("(P)", new Integer(52));
    smileyCodes.put("(co)", new Integer(53));
    smileyCodes.put("(mo)", new Integer(54));
    smileyCodes.put("(~)", new Integer(55));
    smileyCodes.put("(8)", new Integer(56));
    smileyCodes.put("(pi)", new Integer(57));
    smileyCodes.put("(so)", new Integer(58));
    smileyCodes.put("(e)", new Integer(59));
    smileyCodes.put("(E)", new Integer(59));
    smileyCodes.put("(z)", new Integer(60));
    smileyCodes.put("(Z)", new Integer(60));
    smileyCodes.put("(x)", new Integer(61));
    smileyCodes.put("(X)", new Integer(61));
    smileyCodes.put("(ip)", new Integer(62));
    smileyCodes.put("(d)", new Integer(63));
    smileyCodes.put("(D)", new Integer(63));
    smileyCodes.put("(nah)", new Integer(64));
    smileyCodes.put("(h5)", new Integer(65));
    smileyCodes.put("(%)", new Integer(66));
    smileyCodes.put("(li)", new Integer(67));
    smileyCodes.put("(pl)", new Integer(68));
    smileyCodes.put(":[", new Integer(69));
    smileyCodes.put("(st)", new Integer(70));
    smileyCodes.put("(||)", new Integer(71));
    smileyCodes.put("(brb)", new Integer(72));
    smileyCodes.put("(tu)", new Integer(73));

    // wrapWithSmileys uses these only as a quick pre-check, skipping the scan over all codes when
    // none of these characters occur in the text. Every code in the default map contains at least
    // one of them, so the check cannot hide a default code.
    smileyDelimiters = new char[] { ')', ':', '(', '|' };

    // The active map and delimiters start as the defaults, and clearSmileyState points them back
    // here.
    activeSmileys = smileyCodes;
    activeDelimiters = smileyDelimiters;
  }

  /**
   * Restores the default smiley data and releases the smiley set,
   * so everything can be GCd. The arguments are ignored.
   */
  static void clearSmileyState(final AnimatedImage smileyMenu,
                               final Hashtable     fixedSmileys,
                               final char[]        fixedDelimiters) {
    // Once smileySet is null, it has to be assigned again before any layout, paint or row-height
    // call in active mode, because those read its height and width.
    activeSmileys = smileyCodes;
    activeDelimiters = smileyDelimiters;
    smileySet     = null;
  } // clearSmileyState(AnimatedImage, Hashtable, char[])

  /** Creates an empty label. */
  public SmileyTextBox() { this(""); }

  /**
   * Delegates to setText, so a null text throws NullPointerException.
   */
  public SmileyTextBox(final String text) {
    super(false, false);
    setText(text);
  }

  /**
   * Reapplies size and colors from ScreenCanvas table entries after the superclass reset. The
   * value passed to setScrollOffset is what paintContent later passes to g.setColor as the text
   * and caret color.
   */
  public final void resetDefaults() {
    super.resetDefaults();
    setSize(  ScreenCanvas.colorAt(49),
              ScreenCanvas.colorAt(50)
    );
    setBackground(  ScreenCanvas.colorAt(47));
    setScrollOffset(ScreenCanvas.colorAt(48));
  } // resetDefaults()

  public final void setText(final String text) {
    if(text == null) { throw new NullPointerException(); }
    // While the native editor is open, the new text goes only into the editor, and `text`, the
    // layout and the listener are left alone until the editor is confirmed.
    if(textBox != null) { textBox.setString(text); return; }
    // The scroll position is reset before the text is stored so that the new content is not shown
    // at an offset left over from the old one.
    resetScroll();
    this.text = text;
    notifyUpdated();
    if(scrollListener != null) {
      // The listener is told that slot 7 changed only when a listener is set.
      scrollListener.onSlotChanged(7, this);
    }
  } // setText(String)

  public final String getText2() {
    // While editing, this returns the editor's live string, which can differ from `text` until OK
    // is pressed.
    if(textBox != null) { return textBox.getString(); }
    return text;
  } // getText2()

  /**
   * Sets the display style: 0 wraps all text, 1 scrolls a single line
   * horizontally, 2 is an editing box with word-wrap and 3 a scrolling
   * edit box.
   *
   * @param style The display style.
   */
  public final void setDisplayStyle(final int style) {
    // No validation happens here. An unknown style only surfaces in onSizeChanged, which throws
    // RuntimeException for it.
    displayStyle = style;
  } // setDisplayStyle(int)

  /**
   * Limits the display to a single line.
   *
   * @param number Ignored.
   */
  public final void setSingleLine(final int number) {
    // maxRows caps the rows summed for the style-0 height and the rows that paintContent draws.
    maxRows = 1;
  } // setSingleLine(int)

  public final void setConstraints(final int constraints) {
    this.constraints = constraints;
    // The mask is dropped when password mode is turned off. When mode is turned on, onSizeChanged
    // rebuilds the mask from the text.
    if((constraints & TextField.PASSWORD) == 0) { displayText = null; }
  } // setConstraints(int)

  public final int setMaxSize(final int size) {
    // Only stored here and returned unchanged. The value becomes the capacity of the TextBox built
    // by createTextBox.
    maxSize = size;
    return size;
  } // setMaxSize(int)

  /**
   * Sets whether the box will behave as a regular editable text
   * box when selected by the user.
   *
   * @param editing <b>true</b> if the box opens a text editor when selected.
   */
  public final void setEditing(final boolean editing) {
    this.editing = editing;
  } // setEditing(boolean)

  private TextBox createTextBox() {
    TextBox result = null;
    try {
      // The TextBox constructor throws IllegalArgumentException when the text is longer than the
      // capacity or the capacity or constraints are invalid. In that case the retry uses a
      // capacity of at least 200 and at least the text length. For example, 250 characters with
      // maxSize 160 fails first and is retried with capacity 250.
      result = new TextBox(getText(), text, maxSize, constraints);
    } catch(Throwable whatever) {
      result = new TextBox(getText(), text, Math.max(200, text.length()), constraints);
    }
    // This component listens for the editor's commands, and commandAction tells them apart by
    // command type.
    result.setCommandListener(this);
    result.addCommand(  new Command(
                          ScreenCanvas.okLabel,
                          Command.OK,
                          0
                        )
    );
    result.addCommand(  new Command(
                          ScreenCanvas.cancelLabel,
                          Command.CANCEL,
                          1
                        )
    );
    // The SCREEN command appears only in smiley mode, because commandAction's SCREEN branch opens
    // the smiley grid over smileySet.
    if(active) {
      result.addCommand(  new Command(
                            ScreenCanvas.insertLabel,
                            Command.SCREEN,
                            9
                          )
      );
    }
    return result;
  } // createTextBox()

  protected final void paintContent(final Graphics g,
                                    final Rect   clip) {
    // The clip is saved into clipRect and restored at the end, so any clip changes while drawing
    // stay inside this call.
    ScreenCanvas.saveClip(g, clipRect);
    g.setColor(getScrollOffset());
    g.setFont(getFont2());
    // The caret shows only in the blink-on phase, while the box is focused, has a default command
    // and is editable.
    final boolean showCaret = caretVisible && isFocused() && getDefaultCommand() != null && editing;
    final int start = 0;
    int height = 0, indent = 0, limit = 0, rowHeight = 0;
    int offset = 0;
    int baseline = 0;
    // Password mode draws only the asterisk mask at the origin, whatever the layout in `lines`
    // holds.
    if((constraints & TextField.PASSWORD) != 0) {
      g.drawString(
        displayText == null ? "" : displayText,
        start, offset,
        0
      );    
      height = rowHeight = getFont2().getHeight();
      // indent becomes the mask width so that the caret is drawn just after the last asterisk.
      indent = displayText != null ? getFont2().stringWidth(displayText) : 0;
    } else if(lines == null)  {
      // A null `lines` means a single unwrapped line. The highlight's x position is the width of
      // the text before the selection minus the ticker offset, and its width is that of the
      // selected substring.
      if(selecting)  {
        int start2 = start - scrollOffset3 + getFont2().stringWidth(text.substring(0, getSelectionStart()));
        int width = getFont2().stringWidth(text.substring(getSelectionStart(), getSelectionEnd()));
        // The selection rectangle is filled with a fixed color before the text so that the text
        // stays visible on top of it.
        g.setColor(8900346);
        g.fillRect(start2, offset, width, getRowHeight(0));
      }
      // The text color is restored after the highlight fill.
      g.setColor(getScrollOffset());
      g.drawString(
                    text,
                    start - scrollOffset3,
                    offset,
                    0
                  );
      height = rowHeight = getRowHeight(0);
    } else {
      // Row range: editable styles 2 and 3 show only the last row, and other editable styles show
      // the last maxRows rows. Otherwise the first maxRows rows are shown. Example with 5 rows and
      // maxRows 2: read-only shows rows 0 and 1, while editable style 0 shows rows 3 and 4.
      // `offset` is used here as the first row index, and `height` still starts at 0.
      limit = lines.size();
      offset = 0;
      if(getDefaultCommand() != null && editing && (displayStyle == 2 || displayStyle == 3)) {
        offset = lines.size() - 1;
      } else if(getDefaultCommand() != null && editing && lines.size() > maxRows) {
        offset = lines.size() - maxRows;
      } else if(lines.size() > maxRows) {
        limit = maxRows;
      }
      final int lineLimit = lines.size();
      for(int i = offset; i < lineLimit && i < limit; i++) {
        rowHeight = getRowHeight(i);
        indent = 0;
        // In smiley mode each element is a text run (index -1), drawn bottom-left at the row's
        // bottom, or a smiley frame placed by the layout origin of the shared image.
        if(active) {
          final Vector displayRow = (Vector) lines.elementAt(i);
          final int lineElements = displayRow.size();
          for(int j = 0; j < lineElements; j++) {
            final int[] element = (int[]) displayRow.elementAt(j);
            if(element[0] == -1) {
              g.setColor(getScrollOffset());
              g.drawSubstring(
                                text,
                                element[1],
                                element[2] - element[1],
                                start + indent - scrollOffset3, height + rowHeight,
                                Graphics.BOTTOM | Graphics.LEFT
                              );
            } else {
              // Puts the icon's bottom on the text baseline. Example: font height 12, baseline 10,
              // icon 14 gives a row height of 16, so y = height + 10 - 14 + (16 - 12) = height.
              // The icon then ends at height + 14, which is exactly where the bottom-anchored text
              // has its baseline.
              baseline = height + getFont2().getBaselinePosition() - smileySet.getHeight2();
              if(getFont2().getHeight() < rowHeight) {
                baseline += (rowHeight - getFont2().getHeight());
              }
              ((AnimatedImage) smileySet).getLayout().setOrigin(
                                                start + indent - scrollOffset3,
                                                baseline
                                              );
              ((AnimatedImage) smileySet).setCurrentFrame(element[0]);
              ((AnimatedImage)smileySet).paintInternal(g, null);
            }
            // Element widths accumulate, so the next element starts where this one ended, and the
            // final value places the caret and ellipsis.
            indent += element[3];
          }
        } else {
          // Without smileys a row is int[]{start, end} with end exclusive. The highlight covers
          // the overlap of the selection with this row, measured from the row's start.
          final int[] row = (int[]) lines.elementAt(i);
          if((selecting
              && getSelectionStart() >= row[0] && getSelectionStart() < row[1])
             || (getSelectionEnd() >= row[0]
                 && getSelectionEnd() < row[1])
             || (getSelectionStart() < row[0]
                 && getSelectionEnd() >= row[1])) {
              // The selection bounds are clamped to the row so that a selection spanning several
              // rows highlights only its part of each row.
              int actualStart = Math.max(getSelectionStart(), row[0]);
              int actualEnd = Math.min(getSelectionEnd(), row[1]);
              int start2 = start - scrollOffset3 + getFont2().stringWidth(text.substring(row[0], actualStart));
              int width = getFont2().stringWidth(text.substring(actualStart, actualEnd));
              g.setColor(8900346);
              g.fillRect(start2, height, width, getRowHeight(0));
          }
          g.setColor(getScrollOffset());
          g.drawSubstring(
                            text,
                            row[0],
                            row[1]- row[0],
                            start - scrollOffset3, height,
                            0
                          );
          // indent is measured only for the last row when the caret shows, or whenever the text is
          // truncated, so the caret and the ellipsis follow the last drawn text.
          if((showCaret && i == lineLimit - 1) || truncated) {
            g.setColor(getScrollOffset());
            indent = getFont2().stringWidth(text.substring(row[0], row[1]));
          }
        }
        // height ends as the bottom of the last drawn row. The caret and the bottom-anchored
        // ellipsis below rely on this.
        height += rowHeight;
      }
    }
    if(showCaret) {
      g.setColor(getScrollOffset());
      // The caret is a vertical line spanning the last drawn row at x = indent.
      g.drawLine(indent, height - rowHeight, indent, height);
    }
    if(truncated) {
      g.setColor(getScrollOffset());
      g.drawString(
                    "...",
                    indent, height,
                    Graphics.BOTTOM | Graphics.LEFT
                  );
    }
    ScreenCanvas.restoreClip(g, clipRect);
  } // paintContent(Graphics, Rect)
  
  public final boolean onLongPress(final long currentTime) {
    boolean redraw = super.onLongPress(currentTime);
    // The elapsed time since the given timestamp feeds both the ticker and the caret-blink
    // counters.
    final long elapsed = System.currentTimeMillis() - currentTime;
    // Ticker cycle for style 1 when focused and wider than the inner width: wait out scrollPause,
    // move 2 px each time more than 50 ms have accumulated, and start a 1000 ms pause once the
    // offset passes the overflow. When that pause ends with a non-zero offset, jump back to 0 and
    // pause again.
    if(isFocused() && displayStyle == 1 && contentWidth > layout.getInnerWidth()) {
      // scrollElapsed keeps growing during a pause, so the first step after a pause happens on the
      // next call.
      scrollElapsed += elapsed;
      if(scrollPause > 0) {
        scrollPause -= elapsed;
        // A pause that ends with the offset already at 0 (the start-of-cycle pause set by
        // setFocused) just lets scrolling begin.
        if(scrollPause <= 0 && scrollOffset3 > 0) {
          scrollOffset3 = 0;
          scrollPause = 1000;
          redraw = true;
        }
      } else if(scrollElapsed > 50){
        scrollElapsed = 0;
        scrollOffset3 += 2;
        // Example: inner width 100 and content 140 allow 40 px of overflow. After 21 steps the
        // offset reaches 42, which passes 40 and starts the end pause.
        if(scrollOffset3 > contentWidth - layout.getInnerWidth()) {
          scrollPause = 1000;
        }
        redraw = true;
      }
    }
    // The caret toggles each time more than 300 ms have accumulated, but only while focused with a
    // default command.
    if(getDefaultCommand() != null && isFocused()) {
      blinkElapsed += elapsed;
      if(blinkElapsed > 300) {
        caretVisible = !caretVisible;
        blinkElapsed = 0;
        redraw = true;
      }
    }
    return redraw;
  } // onLongPress(long)
  
  protected final void onSizeChanged(final int width, final int height) {
    // Editable boxes switch to their own background and text colors from the ScreenCanvas table on
    // each layout.
    if(editing) { 
      setBackground(ScreenCanvas.colorAt(45));
      setScrollOffset(ScreenCanvas.colorAt(46));
    }
    // Empty text, or a width narrower than one 'W', skips wrapping. The box then becomes a single
    // font-height line with `lines` null and an empty password mask.
    final int w = getFont2().charWidth('W');
    if(text.length() == 0 || width < w) {
      lines = null;
      layout.applyHeight(getFont2().getHeight());
      if((constraints & TextField.PASSWORD) != 0) { displayText = ""; }
      return;
    } else if((constraints & TextField.PASSWORD) != 0) {
      // The password mask has one '*' per character of the raw text and is rebuilt on every
      // layout.
      final StringBuffer buffer = new StringBuffer(text.length());
      final int length = text.length();
      for(int i = 0; i < length; i++) { buffer.append('*'); }
      displayText = buffer.toString();
    }
    switch(displayStyle) {
    case 0: // wrap all text
      lines = wrapWithSmileys(text, width, true, false, false);
      break;
    // Focused style 1 lays out without wrapping. That gives null `lines` without smileys, or a
    // single unbounded row with smileys, and contentWidth holds the full width the ticker scrolls
    // across.
    case 1: // single line, scrolled horizontally when focused
      if(isFocused()) {
        lines = wrapWithSmileys(text, width, false, false, false);
        contentWidth = getTextWidth(0);
        truncated = false;
      } else {
        lines = wrapWithSmileys(text, width, false, false, false);
        // When the text is too wide and not focused, it is laid out again in the width minus the
        // "..." width, keeping only the first row and breaking by character. contentWidth then
        // includes the dots.
        if(getTextWidth(0) > width) {
          final int dotWidth = getFont2().stringWidth("...");
          lines = wrapWithSmileys(text, width - dotWidth, true, true, true);
          truncated = true;
          contentWidth = getTextWidth(0) + dotWidth;
        } else {
          truncated = false;
          contentWidth = getTextWidth(0);
        }
      }
      break;
    case 2: // edit box with word-wrap
    case 3: // scrolling edit box
      // An editable box with a default command wraps fully. Otherwise the read-only form is
      // truncated exactly as in unfocused style 1.
      if(getDefaultCommand() != null && editing) {
        lines = wrapWithSmileys(text, width, true, false, false);
      } else {
        lines = wrapWithSmileys(text, width, false, false, false);
        if(getTextWidth(0) > width) {
          final int dotWidth = getFont2().stringWidth("...");
          lines = wrapWithSmileys(text, width - dotWidth, true, true, true);
          truncated = true;
          contentWidth = getTextWidth(0) + dotWidth;
        } else {
          truncated = false;
          contentWidth = getTextWidth(0);
        }
        // A short read-only style-2 box shrinks its layout width to the content, while style 3
        // keeps its width.
        if(contentWidth < width && displayStyle != 3) {
          layout.applyWidth(contentWidth);
        }
      }
      break;
    default:
      throw new RuntimeException(displayStyle + " unsoported style");
    }
    
    int newHeight = 0;
    if(lines != null) {
      // Height: style 0 sums the first maxRows rows, and style 1 uses row 0. Styles 2 and 3 use
      // the last row when a default command exists, which matches the single row that paintContent
      // shows for them when editable.
      switch(displayStyle) {
      case 0:
        final int limit = lines.size();
        for(int i = 0; i < limit && i < maxRows; i++) { newHeight += getRowHeight(i); }
        break;
      case 1:
        newHeight = getRowHeight(0);
        break;
      case 2:
      case 3:
        if(getDefaultCommand() != null) {
          newHeight = getRowHeight(lines.size() - 1);
        } else {
          newHeight = getRowHeight(0);
        }
        break;
      }
    } else {
      newHeight = getFont2().getHeight();
    }
    layout.applyHeight(newHeight);
  } // onSizeChanged(int, int)
  
  protected final boolean scrollStep(final int direction,
                                     final int repeated,
                                     final int pressed, final Rect clip) {
    // Without selection mode, arrow keys scroll the component normally. With selection mode on,
    // they move the selection and the key is always consumed.
    if(!selecting) {
      return super.scrollStep(direction, repeated, pressed, clip);
    } else {
      switch(direction) {
      case Canvas.UP:
        // In backward (word) mode, vertical keys act as word steps: UP becomes LEFT and DOWN
        // becomes RIGHT.
        if(selectBackward) { return scrollStep(Canvas.LEFT, repeated, pressed, clip); }
        if(lines != null) {
          // selectionEnd < 0 means only cursorPos moves. On the first row it goes to 0. Otherwise
          // it goes to the last character of the previous row, skipping a trailing space, so row
          // "hello " = [0,6) gives cursorPos 4.
          if(selectionEnd < 0) {
            if(cursorLine == 0 && cursorPos > 0) {
              cursorPos = 0;
            } else if(cursorLine > 0) {
              int[] lineRow = (int[]) lines.elementAt(--cursorLine);
              if(text.charAt(lineRow[1] - 1) == ' ') {
                cursorPos = lineRow[1] - 2;
              } else {
                cursorPos = lineRow[1] - 1;
              }
            }
          } else {
            // With an extent, UP moves selectionEnd instead. On the first row it goes to 0, or to
            // 1 when cursorPos is 0 so that the bounds stay distinct. Otherwise it goes to the
            // last index of the previous row.
            if(cursorLine == 0 && selectionEnd > 0) {
              selectionEnd = 0;
              if(cursorPos == 0) { selectionEnd++; }
            } else if(cursorLine > 0) {
              int[] lineRow = (int[]) lines.elementAt(--cursorLine);
              selectionEnd = lineRow[1] - 1;
            }
          }
        }
        break;
      case Canvas.LEFT:
        if(selectBackward) {
          System.out.println("Traverese LEFT");
          // Scans back from two before cursorPos for a space or a character code of 160 or more,
          // then selects the word after it. Example: "one two three" with cursorPos 8 finds the
          // space at 3, and moveToNextWord then sets cursorPos 4 and selectionEnd 7, selecting
          // "two".
          if(cursorPos > 1) {
            backLoop:
            for(int i = cursorPos - 2; i >= 0; i--) {
              if(text.charAt(i) != ' ' && text.charAt(i) < 160) {
                // When no separator is found down to index 0, the selection restarts at the first
                // word of the text.
                if(i == 0) {
                  cursorPos = 0;
                  selectionEnd = -1;
                  moveToNextWord();
                  break backLoop;
                }
              } else {
                selectionEnd = i;
                cursorPos = i;
                moveToNextWord();
                break backLoop;
              }
            }
          }
        } else {
          if(selectionEnd < 0) {
            if(cursorPos > 0) {
              // When there are no rows, the whole text counts as one row [0, length).
              int[] lineRow = lines != null ? (int[]) lines.elementAt(cursorLine) : new int[] { 0, text.length() };
              cursorPos--;
              // Moving before the current row's start means the caret crossed into the previous
              // row.
              if(cursorPos < lineRow[0]) {
                cursorLine--;
              }
            }
          } else {
            if(selectionEnd != 0) {
              int[] lineRow = lines != null ? (int[]) lines.elementAt(cursorLine) : new int[] { 0, text.length() };
              selectionEnd--;
              // selectionEnd steps over cursorPos so that the two bounds never coincide. For
              // example, cursorPos 5 with selectionEnd 6 goes to 5 and then to 4, and with
              // cursorPos 0 a drop from 1 to 0 bounces back to 1.
              if(selectionEnd == cursorPos) {
                if(cursorPos > 0) {
                  selectionEnd = cursorPos - 1;
                } else {
                  selectionEnd++;
                }
              }
              if(selectionEnd < lineRow[0]) {
                cursorLine--;
              }
            }
          }
        }
        break;
      case Canvas.RIGHT:
        if(selectBackward) {
          moveToNextWord();
        } else {
          if(selectionEnd < 0) {
            // The caret advances only up to the last character. When it lands on a trailing space
            // at the row's last index it skips onto the next row, so row [0,6) with a space at 5
            // takes cursorPos from 4 to 6 and cursorLine up by one.
            if(cursorPos < text.length() - 1) {
              int[] lineRow = lines != null ? (int[]) lines.elementAt(cursorLine) : new int[] { 0, text.length() };
              cursorPos++;
              if(cursorPos >= lineRow[1] - 1) {
                if(text.charAt(cursorPos) == ' ' && cursorPos == lineRow[1] - 1) {
                  cursorPos++;
                  cursorLine++;
                } else if(cursorPos > lineRow[1]) {
                  cursorLine++;
                }
              }
            }
          } else {
            // selectionEnd grows up to text.length(), stepping over cursorPos as in the LEFT case,
            // and moves to the next row once it passes the row end.
            if(selectionEnd < text.length()) {
              int[] lineRow = lines != null ? (int[]) lines.elementAt(cursorLine) : new int[] { 0, text.length() };
              selectionEnd++;
              if(selectionEnd == cursorPos) {
                if(cursorPos < text.length() - 1) {
                  selectionEnd = cursorPos + 1;
                } else {
                  selectionEnd--;
                }
              }
              if(selectionEnd > lineRow[1]) {
                cursorLine++;
              }
            }
          }
        }
        break;
      case Canvas.DOWN:
        if(selectBackward) {
          return scrollStep(Canvas.RIGHT, repeated, pressed, clip);
        } else if(selectForward && lines != null 
                    && cursorPos < text.length() - 1) {
          if(selectionEnd < 0) {
            // On the last row DOWN jumps to the end. Otherwise it moves to the next row's start:
            // cursorPos to that start, or selectionEnd to one past it when an extent exists.
            if(cursorLine == lines.size() - 1 && cursorPos < text.length() - 1) {
              cursorPos = text.length() - 1;             
            } else if(cursorLine < lines.size() - 1){
              cursorLine++;
              cursorPos = ((int[]) lines.elementAt(cursorLine))[0];
            }
          } else {
            if(cursorLine == lines.size() - 1 && selectionEnd < text.length() - 1) {
              selectionEnd = text.length();             
            } else if(cursorLine < lines.size() - 1){
              cursorLine++;
              selectionEnd = ((int[]) lines.elementAt(cursorLine))[0] + 1;
            }
          } 
        }
      }
    }
    if(lines != null) {
      // Adjust the screen position depending on the marked line
      System.out.println("Markline: " + cursorLine);
      // The height of the rows above cursorLine gives the selection's y position. If that lies
      // outside the clip, the superclass scrolls the container, with RIGHT mapped to DOWN and LEFT
      // to UP so that horizontal moves still scroll vertically.
      int h = 0;
      for(int i = 0; i < cursorLine; i++) {
        h += getRowHeight(i);
      }
      System.out.println("h: " + h +
                         " rect Y: " + clip.y +
                         " rect h: " + clip.height);
      if(h > clip.y + clip.height || h < clip.y) {
        int direction2 = direction == Canvas.RIGHT ? Canvas.DOWN : direction == Canvas.LEFT ? Canvas.UP : direction;
        System.out.println("Super traversing");
        super.scrollStep(direction2, repeated, pressed, clip);
      }
    }
    return true;
  } //scrollStep(int, int, int, Rect)

  private void moveToNextWord() {
    // Nothing changes once the selection already reaches the end of the text.
    if(selectionEnd != text.length()) {
      if(selectionEnd < 0) {
        // With no extent yet, the selection runs from cursorPos to the first space in the whole
        // text, or to the end if there is none. A trailing punctuation mark is dropped, so "Hi,
        // you" gives selectionEnd 2 and selects "Hi".
        selectionEnd = text.indexOf(' ');
        if(selectionEnd == -1) {
          selectionEnd = text.length();
        } else if(selectionEnd != 0
                  && isPunctuation(text.charAt(selectionEnd - 1))) {
          selectionEnd--;
        }
      } else {
        // At a punctuation mark the next word starts two characters on, skipping the mark and its
        // space, and otherwise one on. Continuing "Hi, you there" from selectionEnd 2 gives
        // cursorPos 4 and selectionEnd 7, selecting "you".
        if(isPunctuation(text.charAt(selectionEnd))) {
          cursorPos = selectionEnd + 2;
          selectionEnd = text.indexOf(' ', (selectionEnd + 2));
        } else {
          cursorPos = selectionEnd + 1;
          selectionEnd = text.indexOf(' ', (selectionEnd + 1));
        }
        if(selectionEnd == -1) {
          selectionEnd = text.length();
        } else if(selectionEnd != 0
                  && isPunctuation(text.charAt(selectionEnd - 1))) {
          selectionEnd--;
        }
      }
    }
    // cursorLine becomes the first row whose span includes selectionEnd. In smiley mode a row's
    // span runs from its first element's start to its last element's end.
    if(lines != null) {
      int[] lineRow = null;
      final int limit = lines.size();
      for(int i = 0; i < limit; i++) {
        if(active) {
          final Vector row = (Vector) lines.elementAt(i);
          lineRow = new int[] { ((int[]) row.firstElement())[1], ((int[]) row.lastElement())[2] };
        } else {
          lineRow = (int[]) lines.elementAt(i);
        }
        if(selectionEnd >= lineRow[0] && selectionEnd <= lineRow[1]) {
          cursorLine = i;
          break;
        }
      }
    }
  }

  private static boolean
  isPunctuation(final char ch) {
    // Only these four marks count. They are trimmed from the end of a selected word, and
    // moveToNextWord skips one of them together with the following space.
    switch(ch) {
    case ':':
    case ';':
    case ',':
    case '.':
      return true;
    default:
      return false;
    }
  } // isPunctuation(char)

  public final void startSelectLeft(final boolean select) {
    // Empty text leaves selection state untouched. Otherwise the scroll position and the container
    // are reset before entering or leaving selection mode.
    if(text.length() == 0) { return; }
    scrollPos = 0;
    notifyContainerEvent(0);
    this.selecting = select;
    selectionEnd = -1;
    // Selecting starts word-wise at index 0 with no extent, and the container gets an extra event
    // 5. Leaving selection mode sets the caret indices to -1.
    if(select) {
      cursorLine = 0;
      cursorPos = 0;
      selectBackward = true;
      selectForward = false;
      notifyContainerEvent(5);
    } else {
      cursorLine = -1;
      cursorPos = -1;
    }
  } // startSelectLeft(boolean)
  
  public final void startSelectRight(final boolean select) {
    // Same as startSelectLeft, but in forward character mode and without the extra container
    // event.
    if(text.length() == 0) { return; }
    scrollPos = 0;
    notifyContainerEvent(0);
    this.selecting = select;
    selectionEnd = -1;
    if(select) {
      cursorLine = 0;
      cursorPos = 0;
      selectForward = true;
      selectBackward = false;
    } else {
      cursorLine = -1;
      cursorPos = -1;
    }
  } // startSelectRight(boolean)
  
  public final void extendSelection() {
    if(!selecting) { return; }
    // Pins the other end one past the caret, after which scrollStep moves selectionEnd instead of
    // cursorPos.
    selectionEnd = cursorPos + 1;
  } // extendSelection()
  
  public final String getSelectedText() {
    if(!selecting) { return null; }
    // Returns null outside selection mode. Otherwise it returns the text between the normalized
    // bounds, so at least one character whenever the bounds are valid.
    return text.substring(getSelectionStart(), getSelectionEnd());
  } // getSelectedText()
  
  private int getSelectionStart() {
    // -1 means no extent, so the range is just the character at cursorPos. Otherwise the bounds
    // are min and max, so cursorPos 7 with selectionEnd 3 gives [3,7).
    if(selectionEnd == -1) {
      return cursorPos;
    }
    if(cursorPos < selectionEnd) {
      return cursorPos;
    }
    return selectionEnd;
  } // getSelectionStart()
  
  private int getSelectionEnd() {
    if(selectionEnd == -1) {
      return cursorPos + 1;
    }
    if(cursorPos < selectionEnd) {
      return selectionEnd;
    }
    return cursorPos;
  } // getSelectionEnd()
  
  public final boolean isScrollable(final boolean traversal) {
    // Scroll keys go to this component when it has a default command or is a focused style-1
    // ticker.
    return getDefaultCommand() != null
           || (displayStyle == 1 && isFocused());
  } // isScrollable(boolean)

  public final boolean setFocused(final boolean focused) {
    final boolean result = super.setFocused(focused);
    // Style 1 restarts the ticker at offset 0 with a 1000 ms initial pause and reports true so
    // that a redraw follows regardless of the superclass result.
    if(displayStyle == 1) {
      scrollOffset3 = 0;
      scrollPause = 1000;
      notifyUpdated();
      return true;
    }
    return result;
  } // setFocused(boolean)

  public final void onSelect() {
    // Editable boxes open the native editor and keep it in textBox until commandAction receives OK
    // or Cancel. Other boxes fire their default command.
    if(editing) {
      textBox = createTextBox();
      setScreen(textBox);
      return;
    }
    fireDefaultCommand();
  } // onSelect()

  public final int getRowHeight(final int rowNumber) {
    final int height = getFont2().getHeight();
    final int uHeight = getFont2().getBaselinePosition();
    // Without `lines`, or without smileys, a row is one font height. In smiley mode, a row holding
    // any smiley grows by icon height minus font baseline when the icon is at least as tall as the
    // baseline. Example: height 12, baseline 10, icon 14 gives 16.
    if(lines == null) {
      return height;
    } else if(active) {
      if(uHeight > SmileyTextBox.smileySet.getHeight2())  { 
        return height;
      } else if(!(lines.elementAt(rowNumber) instanceof Vector)) {
        System.out.println("FUBAR in LString!");
        System.out.println("Text: \"" + text + "\"");
        System.out.println("Row object: " + lines.elementAt(rowNumber).getClass().getName());
        if(uHeight > SmileyTextBox.smileySet.getHeight2())  { 
          return height;
        } else {
          return height + SmileyTextBox.smileySet.getHeight2() - uHeight;
        }
      } else {
        final Vector row = (Vector) lines.elementAt(rowNumber);
        final int columns = row.size();
        for(int i = 0; i < columns; i++) {
          final int[] column = (int[]) row.elementAt(i);
          if(column[0] >= 0) {
            return height + SmileyTextBox.smileySet.getHeight2() - uHeight;
          }
        }
      }
    }
    return height;
  } // getRowHeight(int)
  
  public static int
  getLineHeight(final Font font, final boolean smiley) {
    // The same rule as getRowHeight, without looking at a row. With smiley false the offset is 0,
    // and both branches then return the plain font height.
    final int height = font.getHeight();
    final int uHeight = font.getBaselinePosition();
    final int offset = smiley ? SmileyTextBox.smileySet.getHeight2() : 0;
    if(uHeight > offset)  { 
      return height;
    } else {
      return height + offset - uHeight;
    }
  } // getLineHeight(Font, boolean)
  
  /**
   * Computes the on-screen width of the first row of text, assuming
   * it is not going to wrap around.
   *
   * @param rowNumber Ignored; the first row is always measured.
   */
  private int getTextWidth(final int rowNumber) {
    // contentWidth comes from here: the whole text when there are no rows, otherwise row 0 as the
    // sum of element widths with smileys or the width of its substring without them.
    if(lines == null) {
      return getFont2().stringWidth(text);
    } else if(active) {
      final Vector row = (Vector) lines.elementAt(0);
      int width = 0;
      final int columns = row.size();
      for(int i = 0; i < columns; i++) { 
        final int column[] = (int[]) row.elementAt(i);
        width += column[3];
      }
      return width;
    } else {
      final int[] row = (int[]) lines.elementAt(0);
      return getFont2().stringWidth(text.substring(row[0], row[1]));
    }
  } // getTextWidth(int)

  public final void commandAction(final Command command,
                                  final Displayable disp) {
    // Commands come from two screens: the native editor and, for any other Displayable, the smiley
    // GridCanvas.
    if(disp == textBox) {
      if(command.getCommandType() == Command.OK) {
        final String newText = textBox.getString();
        // textBox is cleared before setText so that setText stores the text and relays out,
        // instead of writing back into the closing editor.
        textBox.setCommandListener(null);
        textBox = null;
        setText(newText);
        dismiss();
        fireDefaultCommand();
      } else if(command.getCommandType() == Command.CANCEL) {
        // Cancel discards the edits, and `text` keeps its previous value.
        textBox.setCommandListener(null);
        textBox = null;
        dismiss();
      } else if(command.getCommandType() == Command.SCREEN) {
        // The grid is shown over the editor, and textBox is kept so that either grid command can
        // return to it.
        GridCanvas canvas = new GridCanvas(this, (AnimatedImage) SmileyTextBox.smileySet);
        canvas.setCommandListener(this);
        canvas.addCommand(  new Command(
                              ScreenCanvas.cancelLabel,
                              Command.CANCEL,
                              0
                            )
        );
        canvas.addCommand(  new Command(
                              ScreenCanvas.okLabel,
                              Command.OK,
                              0
                            )
        );
        setScreen(canvas);
      } else {
        // Any other command from the editor is passed on through fireCommand.
        fireCommand(command);
      }
    } else { // disp == panel
      // Both OK and Cancel from the grid go back to the editor first. Only OK inserts a code.
      final GridCanvas canvas = (GridCanvas) disp;
      canvas.setCommandListener(null);
      setScreen(textBox);
      if(command.getCommandType() == Command.OK) {
        final Integer idx = new Integer(canvas.getSelectedIndex());
        // The first key found whose index matches the chosen cell is inserted. Hashtable
        // enumeration order is not fixed, so either ":)" or ":-)" may be inserted for index 0.
        final Enumeration keys = activeSmileys.keys();
        while(keys.hasMoreElements()) {
          final String key = (String) keys.nextElement();
          if(activeSmileys.get(key).equals(idx))  {
            // The code goes in at the editor's caret. Without an editor it is appended to the end
            // of `text` and announced the same way setText does.
            int offset = textBox != null ? textBox.getCaretPosition() : text.length();
            // Insert the smiley code at the caret position
            if(key == null) { throw new NullPointerException(); }
            if(textBox != null) {
              textBox.insert(key, offset);
              return;
            }
            final StringBuffer buffer = new StringBuffer(text);
            buffer.insert(offset, key);
            text = buffer.toString();
            notifyUpdated();
            if(scrollListener != null) {
              scrollListener.onSlotChanged(7, this);
            }
            return;
          }
        }
      }
    } // command is from panel
  } // commandAction(Command, Displayable)

  /**
   * Always true.
   */
  protected final boolean isLabelShown() { return true; }

  /**
   * Wraps all text and delimiters into lines, inserting
   * smileys as well.
   *
   * @param  text The actial text to wrap.
   * @param  width The width of the largest line, in screen pixels.
   * @param  wrap <b>true</b> if the string should be wrapped
   * around, <b>false</b> otherwise.
   * @param  firstLineOnly <b>true</b> if all lines except the
   * first should be omitted from the results.
   * @param  hardBreak <b>true</b> if the wrapping must by all
   * means be done on a character basis.
   * @return With smileys active, a vector of vectors of 4-element int
   * arrays (smiley index or -1, start, end, width); otherwise the result
   * of {@link #wrapWords}, or <b>null</b> when not wrapping.
   */
  private Vector wrapWithSmileys(final String   text,
                                 int      width,
                                 final boolean  wrap,
                                 final boolean  firstLineOnly,
                                 final boolean  hardBreak) {
    // Without smileys, not wrapping yields null, which paintContent and getTextWidth treat as one
    // unwrapped string. Wrapping goes through wrapWords with int[]{start, end} rows.
    if(!active) {
      if(!wrap) { return null; }
      return wrapWords(
               text,
               getFont2(),
               width,
               firstLineOnly,
               hardBreak
             );
    }
    // Unbounded width means only line breaks end a row, which the ticker and the truncation check
    // rely on.
    if(!wrap) { width = Integer.MAX_VALUE; }
    final Font         lineFont    = getFont2();
    final int          iconWidth   = smileySet.getWidth2();
    final Hashtable    smileys     = activeSmileys;
    final char[]       delimiters  = activeDelimiters;
    // A width below one icon yields an empty row list.
    if(width < iconWidth) { return new Vector(); }
    final int    length       = text.length();
    final int[]  codeAt       = new int[length];
    int      j            = 0;
    boolean  gotSmileys   = false;
    // The per-code scan below runs only if some delimiter character occurs in the text.
    for(int i = 0; i < delimiters.length; i++) {
      if(text.indexOf(delimiters[i]) != -1) { gotSmileys = true; break; }
    }
    if(gotSmileys)          {
      // Mark each smiley start with its code length and image index
      for(Enumeration e = smileys.keys();
          e.hasMoreElements();
         ) {
        final String code  = (String) e.nextElement();
        final int    index = ((Integer) smileys.get(code)).intValue();
        // Each start position of a code gets (code length << 8) | index, and 0 means none. Codes
        // are at least two characters long, so index 0 still gives a non-zero marker: ":-)" gives
        // 3 << 8 = 768. When two codes start at the same index, the key enumerated last wins.
        final int    meta  = (code.length() << 8) | index;
        j = 0;
        while((j = text.indexOf(code, j)) != -1) {
          codeAt[j++] = meta;
        }
      }
    }
    final Vector lines       = new Vector();
    int          cursor      = 0;
    int          start       = 0;
    int          lineWidth   = 0;
    int          remaining   = width;
    Vector       lineWords   = new Vector();
    int          space       = 0;
    int          break2      = 0;
    int          paraBreak   = 0;
    int          nextSmiley  = 0;
    int          end         = 0;
    int          wordWidth   = 0;
    
    // start is where the current row's pending run begins, and cursor is where the current word
    // begins. Words between start and cursor are already accepted. Each pass finds the nearest
    // space, '\n', '\r' or smiley start at or after cursor as end.
    while(cursor < length) {
      final int[] word = new int[4];
      space    = text.indexOf(' ', cursor);
      break2   = text.indexOf('\n', cursor);
      paraBreak= text.indexOf('\r', cursor);
      for(nextSmiley = cursor;
          nextSmiley < length && codeAt[nextSmiley] == 0;
          nextSmiley++);
      end = Math.min(space == -1 ? length : space,
            Math.min(nextSmiley == -1 ? length : nextSmiley,
            Math.min(paraBreak == -1 ? length : paraBreak,
                     break2 == -1 ? length : break2)));
      // A smiley at start is measured as exactly one icon. Otherwise wordWidth covers the whole
      // pending run from start to end, and lineWidth is the current word alone, used to decide
      // whether that word could fit on a fresh row.
      if(codeAt[start] != 0) {
        wordWidth = iconWidth;
        lineWidth = iconWidth;
      } else {
        wordWidth   = lineFont.stringWidth(text.substring(start, end));
        if(start     != cursor)    {
          lineWidth   = lineFont.stringWidth(text.substring(cursor, end));
        } else {
          lineWidth   = wordWidth;
        }
      }
      // new line
      if(wordWidth > remaining) {
        if(codeAt[start] == 0) {
          if(lineWidth <= width && !hardBreak) {
            // Close the line before the current word
            word[0] = -1;
            word[1] = start;
            word[2] = cursor;
            word[3] = lineFont.stringWidth(text.substring(start, cursor));
            lineWords.addElement(word);
            start = cursor;
          } else {
            // More than can fit in any line: cut at the last fitting character
            int cutWidth;
            do {
              end--;
            } while((cutWidth = lineFont.stringWidth(text.substring(start, end))) > remaining);
            word[0] = -1;
            word[1] = start;
            word[2] = end;
            word[3] = cutWidth;
            lineWords.addElement(word);
            cursor  = end;
            start   = end;
          }
        }
        lines.addElement(lineWords);
        lineWords = new Vector();
        remaining = width;
        // For truncation, a cursor at length ends the loop after the first row.
        if(firstLineOnly) { cursor = length; }
      }
      // Is smiley or word
      else if(codeAt[start] != 0) {
        // The marker is decoded back into a frame index (low 8 bits) and a code length (next 8
        // bits), and the whole code is consumed.
        final int code     = codeAt[start] & 0xff;
        final int len      = (codeAt[start] >> 8) & 0xff;
        word[0]     = code;
        word[1]     = start;
        word[2]     = start + len;
        word[3]     = iconWidth;
        lineWords.addElement(word);
        remaining -= iconWidth;
        cursor = start + len;
        start  = cursor;
      }
      else if(end != paraBreak && end != break2
              && end != length && end != nextSmiley) {
        // Word ends at a space: keep collecting words
        if((cursor = end + 1) == length) {
          word[0] = -1;
          word[1] = start;
          word[2] = length;
          word[3] = lineFont.stringWidth(text.substring(start, length));
          lineWords.addElement(word);
          lines.addElement(lineWords);
          lineWords = new Vector();
        }
      }
      else {
        word[0] = -1;
        word[1] = start;
        word[2] = end;
        word[3] = wordWidth;
        lineWords.addElement(word);
        // The run ended at a smiley, so it stays on this row and its width is charged. A line
        // break or the end of the text instead closes the row.
        if(end != paraBreak && end != break2 && end != length) {
          // A smiley follows on the same line
          remaining -= wordWidth;
          cursor = end;
          start  = end;
        } else {
          lines.addElement(lineWords);
          lineWords = new Vector();
          remaining = width;
          // Skips the line-break character itself, and the \n of a \r\n pair with it.
          if(end == paraBreak && end + 1 == break2) { end++; }
          // The break character itself is skipped, and the \n of a \r\n pair with it.
          start = cursor = end + 1;
          if(firstLineOnly) { cursor = length; }
        }
      }
    }
    // A row still being built when the text runs out is added at the end.
    if(!lineWords.isEmpty()){
      lines.addElement(lineWords);
    }
    return lines;
  } // wrapWithSmileys(String, int, boolean, boolean, boolean)
  
  /**
   * Splits the text into lines that fit the given width, returning
   * the start and end index of each line.
   */
  private static Vector wrapWords(final String  text,
                                  final Font    font,
                                  final int     width,
                                  final boolean firstLineOnly,
                                  final boolean hardBreak) {
    int     cursor      = 0;
    int     start       = 0;
    int     remaining   = width;
    final Vector  lines = new Vector();
    final int     length = text.length();
    
    int   space     = 0;
    int   paraBreak = 0;
    int   break2    = 0;
    int   end       = 0;
    int   w         = 0;
    int   back      = 0;
    
    while(cursor < length)    {
      space    = text.indexOf(' ', cursor);
      break2   = text.indexOf('\n', cursor);
      paraBreak= text.indexOf('\r', cursor);
      // end is one past the nearest separator, so a word's trailing space or break is measured
      // with it. At "ab cd" from 0 that measures "ab " with end 3.
      end = 1 + Math.min(space == -1 ? length : space,
                         Math.min(paraBreak == -1 ? length : paraBreak,
                                  break2 == -1 ? length : break2));
      if(end >= length) { end = length; }
      w = font.stringWidth(text.substring(cursor, end));
      if(w > remaining)      {
        // Only a row that already holds words is closed before the overflowing word. With
        // hardBreak the row is filled character by character until remaining is used up, and the
        // step back leaves out the character that crossed the limit.
        if(start != cursor) {
          if(hardBreak) { 
            while (remaining > 0) {
              remaining -= font.charWidth(text.charAt(cursor));
              cursor++;
            }
            cursor--;
          }
          lines.addElement(new int[] { start, cursor });
          if(firstLineOnly) { return lines; }
          remaining = width;
          start = cursor;
        }
        // A word wider than the full width is split by adding character widths after the row start
        // until the next would reach width, and the row ends there.
        if(w > width) {
          back = font.stringWidth(text.substring(start, cursor));
          while((back += font.charWidth(text.charAt(cursor))) < width) {
            cursor++;
          }
          lines.addElement(new int[] { start, cursor });
          start = cursor;
        }
      } else if(end - 1 == paraBreak || end - 1 == break2
                || end == length) {  
        lines.addElement(new int[] {
                           start,
                           Math.min(paraBreak == -1 ? length : paraBreak,
                                    break2 == -1 ? length : break2)
                         }
        );
        remaining = width;
        if((end - 1 == paraBreak && break2 == end) || (end - 1 == break2 && paraBreak == end)) { end++; }
        start = cursor = end;
      }
      else {
        // A word that fits only reduces the remaining width. Rows are emitted only on overflow, on
        // a break or at the end.
        remaining -= w;
        cursor = end;
      }
    }
    return lines;
  } // wrapWords(String, Font, int, boolean, boolean)
} // SmileyTextBox
