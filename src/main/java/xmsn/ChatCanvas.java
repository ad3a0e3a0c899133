package xmsn;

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

public final class ChatCanvas extends Canvas implements Runnable, CommandListener {
   private boolean resumeSuspended;
   public static boolean painting = false;
   private long lastActivityTime;
   private int lineHeight;
   private boolean idleTimeoutEnabled;
   private long messageTime;
   private boolean waiting;
   private int waitFrames;
   private boolean waitActive;
   public boolean indented;
   private boolean running;
   private int frameDelay;
   private Thread thread;
   private SoundPlayer itemPool;
   private String[] wrappedLines;
   private String pendingMessage;
   private int progressAlign;
   private int progressPercent;
   private String title;
   private String[] subtitleLines;
   private int gridCol;
   private int gridRow;
   private boolean gridMode;
   private int pendingPage;
   private int spareCounter;
   public static int gridColumns = 8;
   private static int gridRows = 8;
   private int gridViewCols;
   private int gridViewRows;
   private int gridScrollY;
   private int gridScrollX;
   private String hintText;
   private Font textFont;
   private int menuMode;
   private int scrollOffset;
   public boolean arrowsVisible;
   private boolean loading;
   public static int idleCount = 0;
   private String truncatedTitle;
   private String truncatedSubtitle;
   private boolean messageVisible;
   private String message;
   public int topBarHeight;
   private byte selectionCount;
   protected int[] selectedKeys;
   protected int leftKey;
   protected int rightKey;
   public ChatScreen controller;
   private ItemList menuList;
   protected boolean menuOpen;
   protected Form form;
   protected TextField inputField;
   protected TextField secondInputField;
   protected ChoiceGroup optionsGroup;
   protected ChoiceGroup modeGroup;
   protected ChoiceGroup sizeGroup;
   protected String pendingText;
   protected StringItem infoItem;
   protected StringItem statusItem;
   protected Command selectCommand;
   protected Command backCommand;
   protected Command cancelCommand;
   protected Command confirmCommand;
   protected Command helpCommand;
   protected Command okCommand;
   protected Command exitCommand;
   protected Command menuCommand;
   protected Command clearCommand;
   protected Command nextCommand;
   protected Command prevCommand;
   protected Command pauseCommand;
   protected Command saveCommand;
   private int maxWidgets;
   private int registeredCount;
   private int focusedWidget;
   private Widget[] widgets;
   private int widgetCount;
   public int tickCounter;
   public static int textScrollOffset = 0;
   public boolean started;
   private int marqueeIndex;
   private Widget currentWidget;
   private Font bigFont;
   private static final Font smallFont;
   private int shadowColor;
   private int textColor;
   public static final int fontHeight;
   private static int[] barRect;
   private static int progressHeight;
   private static int progressTrack;
   private boolean progressVisible;
   private boolean splashVisible;
   private String statusLine;

   public final void resumeRendering(boolean ignored) {
      this.resumeSuspended = false;
   }

   public final int getLineHeight() {
      if(this.lineHeight == -1) {
         int height = Font.getDefaultFont().getHeight();
         this.lineHeight = height > 20 ? height : 21;
      }

      return this.lineHeight;
   }

   public final void setWaiting(boolean waiting) {
      this.waiting = waiting;
      this.waitActive = false;
      this.waitFrames = 0;
   }

   public final void setIndented(boolean indented) {
      this.indented = indented;
   }

   public final void startWait(int frames) {
      if(frames <= 0) {
         this.setWaiting(true);
         return;
      }
      this.waiting = true;
      this.tickCounter = 0;
      this.waitFrames = frames;
      this.waitActive = true;
   }

   public final void dispose() {
      this.clearWidgets();
      this.running = false;
      this.wrappedLines = null;
      if(null != this.itemPool) {
         this.itemPool.stop();
         this.itemPool = null;
      }

   }

   public final SoundPlayer getItemPool() {
      return this.itemPool;
   }

   public static void resetScroll() {
      textScrollOffset = 0;
   }

   public final void speedUp(int ignored) {
      this.frameDelay = 200;
      textScrollOffset = 5;
   }

   public final void run() {
      long lastFrame = System.currentTimeMillis();

      while(this.running) {
         long now = System.currentTimeMillis();
         if(this.idleTimeoutEnabled && !this.resumeSuspended) {
            boolean timedOut = false;
            // the idle timeout is configured in units of five minutes
            if(this.controller != null && this.controller.connection.getState() == 2 && AccountStore.timeout != 0) {
               timedOut = (now - this.lastActivityTime) / 1000L > AccountStore.timeout * 300;
            }

            if(timedOut) {
               this.touchActivity();
               int command = TextUtil.combineCharAndByte('\u0001', (byte)0);
               this.controller.handleCommand(command, 0);
            }
         }

         int elapsed;
         if((elapsed = (int)(now - lastFrame)) > this.frameDelay) {
            this.repaint();
            ++this.tickCounter;
            lastFrame = now;
            continue;
         }

         try {
            Thread.sleep((long)(this.frameDelay - elapsed));
         } catch (Exception e) {
         }
      }

   }

   public ChatCanvas(boolean idleTimeoutEnabled) {
      this.resumeSuspended = false;
      this.lastActivityTime = System.currentTimeMillis();
      this.lineHeight = -1;
      this.idleTimeoutEnabled = false;
      this.messageTime = 0L;
      this.waiting = false;
      this.waitFrames = 0;
      this.waitActive = false;
      this.indented = false;
      this.running = true;
      this.frameDelay = 100;
      this.itemPool = new SoundPlayer();
      this.wrappedLines = null;
      this.pendingMessage = null;
      this.pendingPage = 0;
      this.spareCounter = 0;
      this.gridViewCols = 0;
      this.gridViewRows = 0;
      this.textFont = TextUtil.smallFont;
      this.menuMode = 0;
      this.scrollOffset = 0;
      this.arrowsVisible = false;
      this.loading = false;
      this.truncatedTitle = "";
      this.truncatedSubtitle = "";
      this.messageVisible = false;
      this.message = null;
      this.selectionCount = 0;
      this.maxWidgets = 10;
      this.registeredCount = 0;
      this.focusedWidget = -1;
      this.widgets = null;
      this.widgetCount = 0;
      this.started = false;
      this.marqueeIndex = 0;
      this.bigFont = Font.getFont(64, 0, 8);
      this.shadowColor = 16777215;
      this.textColor = 0;
      this.statusLine = "";
      this.idleTimeoutEnabled = idleTimeoutEnabled;
      this.resetKeys();
      this.createCommands();
      this.setFullScreenMode(true);
      this.started = true;
      this.thread = new Thread(this);
      this.thread.start();
      this.createProgressImage();
   }

   public final void createCommands() {
      this.selectCommand = new Command(LangStrings.labelText[31], 4, 1);
      this.backCommand = new Command(LangStrings.labelText[22], 3, 2);
      this.cancelCommand = new Command(LangStrings.labelText[5], 2, 2);
      this.confirmCommand = new Command(LangStrings.labelText[31], 4, 1);
      new Command(LangStrings.labelMsgs[4], 4, 1);
      this.helpCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
      this.okCommand = new Command(LangStrings.labelText[31], 4, 1);
      this.exitCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
      this.saveCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
      this.menuCommand = new Command(LangStrings.labelMsgs[19], 3, 1);
      this.clearCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
      this.prevCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
      this.pauseCommand = new Command(LangStrings.labelMsgs[5], 4, 1);
   }

   public final int getBodyHeight() {
      return this.computeBodyHeight(this.getHeight());
   }

   public final int computeBodyHeight(int height) {
      return height - this.topBarHeight - 1 - this.getBottomBarHeight();
   }

   // 32768 marks an unassigned key slot
   public final int getBottomBarHeight() {
      if(this.leftKey == 32768 && this.rightKey == 32768 && this.selectionCount == 0) {
         return 0;
      }
      return fontHeight;
   }

   public final void setLoading(boolean loading) {
      if(loading) {
         if(this.menuOpen) {
            this.handleKey(-7);
         }

         this.messageTime = System.currentTimeMillis();
      }

      this.loading = loading;
   }

   public final void showMessage(boolean ignored, String message) {
      this.messageTime = System.currentTimeMillis();
      this.messageVisible = true;
      this.message = message;
   }

   public final void handleBack(boolean ignored) {
      if(this.menuOpen) {
         this.handleKey(-7);
      }

   }

   public final boolean isMenuActive() {
      if(this.wrappedLines != null) {
         return false;
      }
      return this.menuOpen;
   }

   public final void setTitleText(String text) {
      int partWidth = TextUtil.iconBusy.getWidth() / 3;
      int middleParts = (this.getWidth() - partWidth * 2) / partWidth;
      int margin = this.getWidth() - (partWidth << 1) - middleParts * partWidth >> 1;
      int maxWidth = this.getWidth() - margin * 2 - 20 - this.textFont.stringWidth(".." + LangStrings.labelText[24]);
      boolean shortened = this.textFont.stringWidth(text) > maxWidth;
      if(shortened) {
         for(int length = 1; length < text.length(); ++length) {
            if(this.textFont.stringWidth(text.substring(0, length + 1)) >= maxWidth) {
               text = text.substring(0, length);
            }
         }
      }

      this.truncatedTitle = text + (shortened ? ".." : "") + LangStrings.labelText[24];
   }

   public final void setSubtitleText(String text) {
      String shortened = "";
      int partWidth = TextUtil.iconBusy.getWidth() / 3;
      int middleParts = (this.getWidth() - partWidth * 2) / partWidth;
      int margin = this.getWidth() - (partWidth << 1) - middleParts * partWidth >> 1;
      int maxWidth = this.getWidth() - margin * 2 - 20 - this.textFont.stringWidth("..");
      if(this.textFont.stringWidth(text) > maxWidth) {
         for(int length = 1; length <= text.length(); ++length) {
            if(this.textFont.stringWidth(text.substring(0, length)) >= maxWidth) {
               shortened = text.substring(0, length - 1);
               break;
            }
         }
      }

      this.truncatedSubtitle = this.textFont.stringWidth(text) > maxWidth ? shortened + ".." : text;
   }

   public final void paint(Graphics graphics) {
      graphics.setFont(Font.getFont(0, 0, 8));

      try {
         painting = this.menuOpen;
         if(this.menuOpen) {
            if(this.menuList == null) {
               String text = "";
               int[] icons = new int[30];

               for(int index = 0; index < icons.length; ++index) {
                  icons[index] = 14;
               }

               for(int index = 0; index < this.selectedKeys.length; ++index) {
                  if(this.selectedKeys[index] != 32768) {
                     text = text + TextUtil.lookupString(this.selectedKeys[index]) + "\n";
                  }
               }

               String[] lines = TextUtil.splitLines(text == "" ? "" : text.substring(0, text.length() - 1));
               this.menuList = new ItemList(this.getWidth(), this.getHeight() - this.topBarHeight - fontHeight, this.getLineHeight(), this.getLineHeight(), TextUtil.smallFont, lines, icons, false, (String)null, true, true, 4);
               this.menuList.setIconOverride((byte)9);
               this.menuList.posX = 0;
               this.menuList.posY = 0 + this.topBarHeight;
               this.menuList.hideBorder(false);
               this.menuList.setTextColor(0, 16777215);
               this.menuList.setSelectionColor(0, 16763904);
               this.menuList.resetWidth(false);
            }

            graphics.setColor(15987699);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.drawBackground(graphics);
            graphics.drawImage(TextUtil.imageHeader, this.getWidth() / 2, 0, 17);
            String caption = LangStrings.labelText[32];
            graphics.setFont(smallFont);
            int captionY;
            if((TextUtil.imageButton.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight() > 0) {
               captionY = (TextUtil.imageButton.getHeight() - 2) / 2 + ((TextUtil.imageButton.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight()) / 2;
            } else {
               captionY = (TextUtil.imageButton.getHeight() - 2) / 2;
            }

            graphics.setColor(16777215);
            graphics.drawString(caption, 19, captionY + 1, 0);
            graphics.setColor(0);
            graphics.drawString(caption, 18, captionY, 0);
            this.menuList.owner = this;
            this.menuList.draw(graphics);
            this.drawSoftKeys(graphics);
            return;
         }

         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(15987699);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(15987699);
         graphics.fillRect(0, this.topBarHeight, this.getWidth(), this.getHeight() - this.topBarHeight - this.getBottomBarHeight());
         graphics.setColor(16777215);
         graphics.fillRect(0, this.topBarHeight, this.getWidth(), this.getHeight());
         if(null != TextUtil.imageLogo) {
            graphics.drawImage(TextUtil.imageLogo, this.getWidth(), this.getHeight() - this.getBottomBarHeight(), 40);
         }

         this.drawOverlays(graphics);
         if(!this.splashVisible) {
            this.drawBackground(graphics);
            if(null != this.hintText) {
               int textWidth = this.textFont.stringWidth(this.hintText);
               int available = barRect[0] - 17 - 17;
               String visible = null;
               // scroll a header text that does not fit
               if(textWidth > available) {
                  if(this.marqueeIndex++ >= this.hintText.length() + textScrollOffset) {
                     this.marqueeIndex = 0;
                  }

                  int start = this.marqueeIndex - textScrollOffset;
                  visible = this.hintText.substring((start < 0 ? 0 : start) > this.hintText.length() ? this.hintText.length() : (start < 0 ? 0 : start));
               }

               graphics.setFont(this.textFont);
               String shown = visible != null ? visible : this.hintText;
               graphics.setClip(17, 0, barRect[0] - 17, this.getHeight());
               int textY = (TextUtil.imageButton.getHeight() - 2) / 2;
               if((TextUtil.imageButton.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight() > 0) {
                  textY += ((TextUtil.imageButton.getHeight() - 2) / 2 - Font.getDefaultFont().getHeight()) / 2;
               }

               graphics.setColor(16777215);
               ItemList.drawFormattedText(graphics, shown, 18, textY + 1);
               graphics.setColor(0);
               ItemList.drawFormattedText(graphics, shown, 17, textY);
               graphics.setClip(0, 0, this.getWidth(), this.topBarHeight);
               graphics.drawImage(TextUtil.imageHeader, this.getWidth() >> 1, 0, 17);
               switch(this.menuMode) {
               case 1:
                  if(this.arrowsVisible && this.tickCounter % 6 >= 3) {
                     break;
                  }

                  int arrowY = TextUtil.imageHeader.getHeight() + (TextUtil.imageButton.getHeight() - TextUtil.imageHeader.getHeight() - 17) / 2;
                  graphics.setClip(2, arrowY, 17, 17);
                  TextUtil.drawImageRegion(graphics, TextUtil.imageDivider, 357, 0, 17, 17, 0, 2, arrowY, 20);
                  graphics.setClip(this.getWidth() - 2 - 17, arrowY, 17, 17);
                  TextUtil.drawImageRegion(graphics, TextUtil.imageDivider, 85, 0, 17, 17, 0, this.getWidth() - 2 - 17, arrowY, 20);
                  break;
               default:
                  break;
               }

               graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            }
         } else {
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         }

         this.drawSoftKeys(graphics);
         if(this.messageVisible) {
            if(System.currentTimeMillis() - this.messageTime > 4000L) {
               this.messageVisible = false;
            }

            int boxWidth = graphics.getFont().stringWidth("ABC") + 10;
            int boxY = this.getHeight() - this.getBottomBarHeight() * 3;
            boxY -= 4;
            graphics.setClip(2, boxY, boxWidth, graphics.getFont().getHeight() + 6);
            graphics.drawImage(TextUtil.iconBusy, -8, boxY - 4, 20);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0);
            int textX = 2 + (boxWidth - graphics.getFont().stringWidth(this.message)) / 2;
            graphics.drawString(this.message, textX, boxY + 5, 20);
         }

         if(this.loading) {
            if(System.currentTimeMillis() - this.messageTime > 4000L) {
               this.loading = false;
               int command = TextUtil.combineCharAndByte('\u00ed', (byte)0);
               this.controller.handleCommand(command, 0);
            }

            int partWidth = TextUtil.iconBusy.getWidth() / 3;
            int top = TextUtil.imageButton.getHeight();
            int middleParts = (this.getWidth() - partWidth * 2) / partWidth;
            int left = this.getWidth() - (partWidth << 1) - middleParts * partWidth >> 1;
            // the box is stretched from the left, middle and right thirds of the image
            graphics.setClip(left, top, partWidth, TextUtil.iconBusy.getHeight());
            graphics.drawImage(TextUtil.iconBusy, left, top, 20);
            int partX = left + partWidth;

            for(int part = 0; part < middleParts; ++part) {
               graphics.setClip(partX, top, partWidth, TextUtil.iconBusy.getHeight());
               graphics.drawImage(TextUtil.iconBusy, partX - partWidth, top, 20);
               partX += partWidth;
            }

            graphics.setClip(partX, top, partWidth, TextUtil.iconBusy.getHeight());
            graphics.drawImage(TextUtil.iconBusy, partX - partWidth * 2, top, 20);
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0);
            ItemList.drawFormattedText(graphics, ChatScreen.expandSymbols(this.truncatedTitle), 2, top + 5);
            ItemList.drawFormattedText(graphics, ChatScreen.expandSymbols(this.truncatedSubtitle), 2, top + 25);
         }

      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   private void drawBackground(Graphics graphics) {
      if(barRect != null) {
         int[] rect = barRect;
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());

         for(int x = 0; x < this.getWidth(); ++x) {
            graphics.drawImage(TextUtil.imageButton, x, 0, 0);
         }

         graphics.translate(rect[0], rect[1]);
         AccountStore.draw(graphics);
         graphics.translate(-rect[0], -rect[1]);
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
      } else {
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());

         for(int x = 0; x < this.getWidth(); ++x) {
            graphics.drawImage(TextUtil.imageButton, x, 0, 0);
         }

         graphics.setColor(0);
      }

      if(this.waiting || this.indented) {
         int[] origin = new int[2];
         origin[0] = barRect[0] + 17 + 1;
         origin[1] = barRect[1];
         int frameX = (this.tickCounter % 4 + 15) * 17;
         graphics.translate(origin[0], origin[1]);
         graphics.setClip(0, 0, 17, 17);
         graphics.drawImage(TextUtil.imageDivider, 0 - frameX, 0, 20);
         graphics.translate(-origin[0], -origin[1]);
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         if(this.waitActive && this.tickCounter >= this.waitFrames) {
            this.waitActive = false;
            this.controller.onEvent((byte)47, (Object)null);
         }
      }

   }

   private void drawSoftKeys(Graphics graphics) {
      int leftX = 2;
      if(this.getBottomBarHeight() == 0) {
         return;
      }

      String leftLabel;
      String centerLabel;
      String rightLabel;
      if(this.menuOpen) {
         leftLabel = LangStrings.labelText[23];
         centerLabel = "";
         rightLabel = LangStrings.labelText[22];
      } else {
         if(this.selectionCount == 1) {
            leftLabel = TextUtil.lookupString(this.selectedKeys[0]);
         } else if(this.selectionCount != 0) {
            leftLabel = this.loading ? LangStrings.labelText[236] : LangStrings.labelText[32];
         } else {
            leftLabel = "";
         }

         rightLabel = this.leftKey != 32768 ? TextUtil.lookupString(this.leftKey) : "";
         centerLabel = this.rightKey != 32768 ? TextUtil.lookupString(this.rightKey) : "";
      }

      graphics.setFont(smallFont);
      int leftWidth = smallFont.stringWidth(leftLabel);
      int rightWidth = smallFont.stringWidth(rightLabel);
      int barTop = this.getHeight() - fontHeight;
      int firstDivider;
      if(this.getWidth() / 3 <= leftWidth + 1) {
         firstDivider = leftWidth + 1;
      } else {
         firstDivider = this.getWidth() / 3;
      }

      int secondDivider;
      if(this.getWidth() / 3 <= rightWidth + 3) {
         secondDivider = this.getWidth() - rightWidth - 4;
      } else {
         secondDivider = (this.getWidth() << 1) / 3;
      }

      for(int x = 0; x < this.getWidth(); ++x) {
         if(firstDivider != x && secondDivider != x) {
            if(firstDivider + 1 != x && secondDivider + 1 != x) {
               graphics.drawImage(TextUtil.imageSmiley, x, barTop, 0);
            } else {
               graphics.setColor(16777215);
               graphics.drawLine(x, barTop, x, this.getHeight());
            }
         } else {
            graphics.setColor(0);
            graphics.drawLine(x, barTop, x, this.getHeight());
         }
      }

      this.shadowColor = 0;
      this.textColor = 16777215;
      int textY = barTop + (fontHeight - smallFont.getHeight()) / 2;
      if(this.getWidth() / 3 - leftWidth - 4 > 1) {
         leftX = (this.getWidth() / 3 - leftWidth - 2) / 2;
      }

      graphics.setColor(this.shadowColor);
      graphics.drawString(leftLabel, leftX + 1, textY + 1, 20);
      graphics.setColor(this.textColor);
      graphics.drawString(leftLabel, leftX, textY, 20);
      int rightX;
      if(this.getWidth() / 3 - rightWidth - 4 > 1) {
         rightX = (this.getWidth() / 3 << 1) + 2 + (this.getWidth() / 3 - rightWidth - 4) / 2;
      } else {
         rightX = this.getWidth() - rightWidth - 2;
      }

      graphics.setColor(this.shadowColor);
      graphics.drawString(rightLabel, rightX + 1, textY + 1, 20);
      graphics.setColor(this.textColor);
      graphics.drawString(rightLabel, rightX, textY, 20);
      int centerX = (this.getWidth() - smallFont.stringWidth(centerLabel)) / 2;
      graphics.setColor(this.shadowColor);
      graphics.drawString(centerLabel, centerX + 1, textY + 1, 20);
      graphics.setColor(this.textColor);
      graphics.drawString(centerLabel, centerX, textY, 20);
   }

   public final void commandAction(Command command, Displayable displayable) {
   }

   public final void insertKeyAt(char key, int position) {
      if(this.selectionCount >= 30) {
         return;
      }

      int code = TextUtil.combineCharAndByte(key, (byte)1);

      for(int index = 0; index < this.selectionCount; ++index) {
         if(code == this.selectedKeys[index]) {
            return;
         }
      }

      for(int index = this.selectionCount; index >= position + 1; --index) {
         this.selectedKeys[index] = this.selectedKeys[index - 1];
      }

      this.selectedKeys[position] = code;
      ++this.selectionCount;
      this.menuList = null;
   }

   public final void pressKey(char key, byte type) {
      int code = TextUtil.combineCharAndByte(key, type);
      switch(type) {
      case 1:
         if(this.selectionCount < 30) {
            this.selectedKeys[this.selectionCount++] = code;
         }

         this.menuList = null;
         return;
      case 2:
         this.rightKey = code;
         break;
      case 4:
         this.leftKey = code;
         return;
      default:
         break;
      }

   }

   public final void pressKeyCode(int code) {
      switch(TextUtil.getHighByte(code)) {
      case 1:
         if(this.selectionCount < 30) {
            this.selectedKeys[this.selectionCount++] = code;
         }

         this.menuList = null;
         return;
      case 2:
         this.rightKey = code;
         break;
      case 4:
         this.leftKey = code;
         return;
      default:
         break;
      }

   }

   public final void releaseKey(int key, byte type) {
      int code = TextUtil.combineCharAndByte((char)key, type);
      switch(type) {
      case 1:
         for(int index = 0; index < this.selectionCount; ++index) {
            if(code == this.selectedKeys[index]) {
               for(int shift = index; shift < this.selectionCount - 1; ++shift) {
                  this.selectedKeys[shift] = this.selectedKeys[shift + 1];
               }

               this.selectedKeys[this.selectionCount - 1] = 32768;
               --this.selectionCount;
               this.menuList = null;
               return;
            }
         }
         break;
      case 2:
         if(code == this.rightKey) {
            this.rightKey = 32768;
            return;
         }
         break;
      case 4:
         if(code == this.leftKey) {
            this.leftKey = 32768;
            return;
         }
         break;
      default:
         break;
      }

   }

   public final void resetKeys() {
      this.selectionCount = 0;
      this.selectedKeys = new int[30];

      for(int index = 0; index < 30; ++index) {
         this.selectedKeys[index] = 32768;
      }

      this.leftKey = 32768;
      this.rightKey = 32768;
      this.menuList = null;
   }

   public final void setController(ChatScreen controller) {
      this.controller = controller;
   }

   protected final void showNotify() {
   }

   protected final void hideNotify() {
   }

   protected final void keyRepeated(int keyCode) {
      if(this.menuOpen) {
         return;
      }

      switch(this.getGameAction(keyCode)) {
      case 1:
      case 6:
         this.handleKey(keyCode);
         break;
      default:
         break;
      }
   }

   public final void keyPressed(int keyCode) {
      this.handleKey(keyCode);
   }

   public final void keyReleased(int keyCode) {
      if(this.idleTimeoutEnabled) {
         this.touchActivity();
      }

   }

   private void handleKey(int keyCode) {
      try {
         int gameAction;

         try {
            gameAction = this.getGameAction(keyCode);
         } catch (Exception e) {
            gameAction = 999;
         }

         if(this.loading && keyCode != -6 && keyCode != -7) {
            return;
         }

         if(this.menuOpen) {
            if(gameAction == 8) {
               keyCode = -6;
            }

            switch(keyCode) {
            case -7:
               this.menuOpen = false;
               this.menuList = null;
               this.repaint();
               return;
            case -6:
               this.menuOpen = false;
               if(this.controller != null) {
                  this.controller.handleCommand(this.selectedKeys[this.menuList.getSelectedIndex()], 0);
               }

               this.menuList = null;
               this.repaint();
               return;
            default:
               if(this.menuList != null) {
                  this.menuList.onSelect(keyCode);
                  this.repaint();
               }

               return;
            }
         }

         if(this.menuMode == 1 && this.hintText != null) {
            if(keyCode == 2 || keyCode == -3) {
               int command = TextUtil.combineCharAndByte('F', (byte)0);
               this.controller.handleCommand(command, 0);
               return;
            }

            if(keyCode == 5 || keyCode == -4) {
               int command = TextUtil.combineCharAndByte('G', (byte)0);
               this.controller.handleCommand(command, 0);
               return;
            }
         }

         if(this.gridMode) {
            if(keyCode == 2 || keyCode == -3) {
               if(this.gridCol > 0) {
                  --this.gridCol;
               } else {
                  this.gridCol = gridColumns - 1;
               }

               this.repaint();
               return;
            }

            if(keyCode == 5 || keyCode == -4) {
               if(this.gridCol < gridColumns - 1) {
                  ++this.gridCol;
               } else {
                  this.gridCol = 0;
               }

               this.repaint();
               return;
            }

            if(keyCode == 1 || keyCode == -1) {
               if(this.gridRow > 0) {
                  --this.gridRow;
               } else {
                  this.gridRow = gridRows - 1;
               }

               this.repaint();
               return;
            }

            if(keyCode == 6 || keyCode == -2) {
               if(this.gridRow < gridRows - 1) {
                  ++this.gridRow;
               } else {
                  this.gridRow = 0;
               }

               this.repaint();
               return;
            }
         }

         if(this.getBottomBarHeight() != 0) {
            switch(keyCode) {
            case -11: {
               int command;
               if((command = this.findKeyCode('\u0005')) != 65535) {
                  this.controller.handleCommand(command, 0);
                  break;
               }

               if((command = this.findKeyCode('^')) != 65535) {
                  this.controller.handleCommand(command, 0);
                  break;
               }

               if((command = this.findKeyCode('\u0016')) != 65535) {
                  this.controller.handleCommand(command, 0);
               }
               break;
            }
            case -8: {
               int command;
               if((command = this.findKeyCode('\u000f')) != 65535) {
                  this.controller.handleCommand(command, 0);
               }
               break;
            }
            case -7:
               if(this.controller != null && this.leftKey != 32768) {
                  this.controller.handleCommand(this.leftKey, 0);
                  return;
               }
               break;
            case -6:
               if(this.selectionCount <= 0) {
                  return;
               }

               if(this.selectionCount == 1) {
                  if(this.controller != null) {
                     this.controller.handleCommand(this.selectedKeys[0], 0);
                  }
               } else {
                  this.menuOpen = true;
               }

               this.repaint();
               return;
            case -5:
               if(this.controller != null && this.rightKey != 32768) {
                  this.controller.handleCommand(this.rightKey, 0);
                  this.repaint();
                  return;
               }
               break;
            default:
               break;
            }
         }

         if(this.gridMode) {
            return;
         }

         if(this.focusedWidget >= 0 && this.widgetCount > 0 && this.widgets != null) {
            Widget widget;
            if((widget = this.widgets[this.focusedWidget]) != null) {
               widget.onSelect(keyCode);
               widget.handleKey(keyCode);
            }

            return;
         }

         this.controller.dispatchAction(keyCode);
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   private int findKeyCode(char key) {
      if(TextUtil.intToChar(this.leftKey) == key) {
         return this.leftKey;
      }
      if(TextUtil.intToChar(this.rightKey) == key) {
         return this.rightKey;
      }

      for(int index = 0; index < this.selectionCount; ++index) {
         if(TextUtil.intToChar(this.selectedKeys[index]) == key) {
            return this.selectedKeys[index];
         }
      }

      return 65535;
   }

   private void drawOverlays(Graphics graphics) {
      if(this.splashVisible) {
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         int left = (this.getWidth() - TextUtil.pageCount) / 2;
         int top = (this.getHeight() - TextUtil.pageIndex) / 2;
         int logoTop = top - this.bigFont.getHeight();
         graphics.drawImage(TextUtil.imageBackground, left, logoTop, 20);
         graphics.drawImage(TextUtil.imageFrame, left, top + 105, 20);
         int bottom = top + TextUtil.pageIndex;
         graphics.drawImage(TextUtil.imageCursor, left, bottom, 36);
         graphics.setFont(this.bigFont);
         graphics.setColor(0);
         int textX = 95 + (this.getWidth() - TextUtil.imageBackground.getWidth()) / 2;
         int textY = logoTop + 105 - 15;
         String version = "v." + TextUtil.getMsnVersion();
         String pid = "PID: " + TextUtil.getMidlet().getAppProperty("PID");
         graphics.drawString(version, textX, textY, 20);
         graphics.drawString(pid, textX, textY + this.bigFont.getHeight(), 20);
      }

      if(this.progressVisible) {
         int translateX = graphics.getTranslateX();
         int translateY = graphics.getTranslateY();
         int barY = this.topBarHeight + (this.getBodyHeight() - 26) / 2;
         graphics.drawImage(TextUtil.iconOnline, 5, barY, 20);
         graphics.setColor(0);
         this.hintText = LangStrings.labelText[1 == TextUtil.selectedIndex ? 243 : 21];
         if(this.progressPercent != 0) {
            graphics.translate(5, barY);
            graphics.setClip(0, 0, 9, progressHeight);
            graphics.drawImage(TextUtil.iconAway, -18, 0, 20);
            int filled = progressTrack * this.progressPercent / 100;
            graphics.translate(8, 0);

            for(int column = 0; column < filled; ++column) {
               graphics.translate(1, 0);
               graphics.setClip(0, 0, 1, progressHeight);
               graphics.drawImage(TextUtil.iconAway, -27, 0, 20);
            }

            graphics.translate(1, 0);
            graphics.setClip(0, 0, 9, progressHeight);
            graphics.drawImage(TextUtil.iconAway, -27, 0, 20);
            graphics.translate(translateX - graphics.getTranslateX(), translateY - graphics.getTranslateY());
         }

         graphics.setColor(0);
         graphics.setClip(0, 0, this.getWidth(), this.getHeight());
         int tabX = (this.getWidth() - TextUtil.imageTab.getWidth()) / 2;
         int tabY = (this.getHeight() - TextUtil.imageTab.getHeight()) / 3 - 10;
         graphics.drawImage(TextUtil.imageTab, tabX, tabY, 20);
         int percentY;
         if(graphics.getFont().getHeight() > TextUtil.iconAway.getHeight()) {
            percentY = barY;
         } else {
            percentY = barY + (TextUtil.iconAway.getHeight() - graphics.getFont().getHeight()) / 2;
         }

         int percentX = this.getWidth() - 10 - graphics.getFont().stringWidth("100% ");
         graphics.drawString("" + this.progressPercent + "%", percentX, percentY, 20);
         if(this.wrappedLines != null && this.wrappedLines.length != 0) {
            int lineY = 0;
            switch(this.progressAlign) {
            case 1:
               lineY = barY - (graphics.getFont().getHeight() + 5) * this.wrappedLines.length;
               break;
            case 2:
               lineY = barY + 5 + progressHeight;
               break;
            default:
               break;
            }

            for(int index = 0; index < this.wrappedLines.length; ++index) {
               graphics.drawString(this.wrappedLines[index], 10, lineY, 20);
               lineY += graphics.getFont().getHeight();
            }

            if(this.statusLine != null) {
               int statusY = barY - (graphics.getFont().getHeight() + 5);
               int statusWidth = graphics.getFont().stringWidth(this.statusLine);
               String visible = null;
               if(statusWidth > this.getWidth() - 10) {
                  if(this.spareCounter++ >= this.statusLine.length() + textScrollOffset) {
                     this.spareCounter = 0;
                  }

                  int start = this.spareCounter - textScrollOffset;
                  visible = this.statusLine.substring(start < 0 ? 0 : start);
               }

               graphics.setClip(10, statusY, this.getWidth(), graphics.getFont().getHeight());
               graphics.setColor(15987699);
               graphics.fillRect(10, statusY, this.getWidth(), graphics.getFont().getHeight());
               graphics.setColor(0);
               graphics.drawString(visible != null ? visible : this.statusLine, 10, statusY, 20);
            }
         }
      }

      if(this.title == null && this.subtitleLines == null) {
         if(this.gridMode) {
            if(TextUtil.iconOffline != null) {
               this.gridViewCols = this.getWidth() / 20;
               this.gridViewRows = this.getBodyHeight() / 20;
               int originX = this.gridViewCols >= gridColumns ? (this.getWidth() - TextUtil.iconOffline.getWidth()) / 2 : 0;
               int originY = this.gridViewRows >= gridRows ? (this.getHeight() - this.topBarHeight - this.getBottomBarHeight() - TextUtil.iconOffline.getHeight()) / 2 : 0;
               this.gridScrollX = this.gridCol == gridColumns - 1 ? gridColumns - this.gridViewCols : this.gridCol - (this.gridViewCols - 2);
               this.gridScrollY = this.gridRow == gridRows - 1 ? gridRows - this.gridViewRows : this.gridRow - (this.gridViewRows - 2);
               if(this.gridScrollX < 0) {
                  this.gridScrollX = 0;
               }

               if(this.gridScrollY < 0) {
                  this.gridScrollY = 0;
               }

               graphics.drawImage(TextUtil.iconOffline, originX - 20 * this.gridScrollX, originY - 20 * this.gridScrollY + this.topBarHeight, 20);
               graphics.setColor(this.tickCounter % 4 < 2 ? 3572223 : 16711680);
               graphics.drawRect(originX + 20 * (this.gridCol - this.gridScrollX) + 0 * (this.gridCol - this.gridScrollX), originY + 20 * (this.gridRow - this.gridScrollY) + 0 * this.gridRow + this.topBarHeight, 20, 20);
            }

            return;
         }

         if(this.widgetCount == 0) {
            return;
         }

         for(int index = 0; index < this.widgetCount; ++index) {
            this.currentWidget = this.widgets[index];
            int top = this.topBarHeight;
            if(this.currentWidget.posY + this.currentWidget.getPreferredHeight() >= top && this.currentWidget.posY <= top + this.getBodyHeight()) {
               this.currentWidget.drawWithOffset(graphics, 0);
            }
         }

         return;
      }

      int titleLines = 0;
      if(this.title != null && this.title.length() > 0) {
         titleLines = 1;
      }

      int totalLines = titleLines + (this.subtitleLines != null ? this.subtitleLines.length : 0);
      int textY = this.topBarHeight + (this.getBodyHeight() - totalLines * this.textFont.getHeight()) / 2 - 5;
      graphics.setColor(0);
      graphics.setFont(this.textFont);
      if(this.title != null) {
         graphics.drawString(this.title, 5, textY, 20);
         textY += 5;
      }

      if(this.subtitleLines != null) {
         graphics.setColor(3572223);

         for(int index = 0; index < this.subtitleLines.length; ++index) {
            if(this.title != null && this.title != "") {
               textY += this.textFont.getHeight();
               graphics.drawString(this.subtitleLines[index], 5, textY, 20);
            } else {
               graphics.drawString(this.subtitleLines[index], 5, textY, 20);
               textY += this.textFont.getHeight();
            }
         }
      }
   }

   static {
      smallFont = TextUtil.smallFont;
      fontHeight = TextUtil.imageSmiley.getHeight();
   }

   public final int addWidget(Widget widget, int x, int y, int ignored) {
      if(this.widgetCount >= this.maxWidgets) {
         return -1;
      }

      widget.owner = this;
      if(widget.active && this.focusedWidget == -1) {
         this.focusedWidget = this.registeredCount;
      }

      if(this.widgets == null) {
         this.widgets = new Widget[this.maxWidgets];
      }

      this.widgets[this.widgetCount] = widget;
      widget.posX = x;
      widget.posY = y;
      ++this.registeredCount;
      ++this.widgetCount;
      return this.registeredCount - 1;
   }

   public final void clearWidgets() {
      for(int index = 0; index < this.widgetCount; ++index) {
         this.widgets[index].layout();
         this.widgets[index] = null;
      }

      this.widgets = null;
      this.focusedWidget = -1;
      this.registeredCount = 0;
      this.widgetCount = 0;
      this.hintText = null;
      this.wrappedLines = null;
      this.subtitleLines = null;
      this.title = null;
      this.progressVisible = false;
      this.pendingMessage = null;
      this.splashVisible = false;
   }

   public final int setHeaderMode(int mode, String text) {
      this.hintText = text;
      this.menuMode = mode;
      if(text != null) {
         this.topBarHeight = TextUtil.imageButton.getHeight();
      }

      return this.topBarHeight;
   }

   public final void showSplash() {
      this.splashVisible = true;
   }

   public final void showProgress(String text, int align) {
      this.progressAlign = align;
      this.setProgressText(text);
      this.progressVisible = true;
      this.pendingMessage = null;
   }

   public final void setProgress(int percent) {
      if(percent >= 0 && percent <= 100) {
         this.progressPercent = percent;
         this.repaint();
         this.serviceRepaints();
      }
   }

   public final void setProgressText(String text) {
      if(text == null) {
         return;
      }

      this.wrappedLines = TextUtil.wrapLines(TextUtil.splitLines(text), this.textFont, this.getWidth() - 5);
      this.repaint();
      this.serviceRepaints();
   }

   public final boolean hasSubtitle() {
      return null != this.truncatedSubtitle && 0 != this.truncatedSubtitle.length();
   }

   public final void setTitleAndLines(String title, String text) {
      this.title = title;
      this.subtitleLines = TextUtil.wrapText(text, this.textFont, this.getWidth() - 5);
   }

   public final void setGridMode(boolean gridMode) {
      this.gridMode = gridMode;
      this.gridCol = 0;
      this.gridRow = 0;
   }

   public final boolean isGridMode() {
      return this.gridMode;
   }

   public final int getSelectedIndex() {
      return this.gridCol + this.gridRow * gridColumns;
   }

   public final void setHint(String text) {
      this.hintText = text;
   }

   public final void layoutScrollbar(boolean ignored) {
      int[] rect = new int[4];
      rect[2] = this.getWidth() - 17 - this.textFont.getHeight() - 2;
      if(this.indented) {
         switch(this.menuMode) {
         case 0:
            rect[0] = rect[2] - 10 + 2;
            break;
         default:
            rect[0] = rect[2] - 10 + 2 - 17;
            break;
         }
      } else {
         rect[0] = rect[2] - 10 + 2;
      }

      int top = TextUtil.imageHeader.getHeight() + (TextUtil.imageButton.getHeight() - TextUtil.imageHeader.getHeight() - 17) / 2;
      rect[1] = top;
      rect[3] = top + 17 - 1;
      barRect = rect;
   }

   public final void clearText() {
      this.wrappedLines = null;
      this.pendingMessage = null;
      this.statusLine = null;
   }

   private void createProgressImage() {
      if(TextUtil.iconOnline != null) {
         return;
      }

      try {
         progressHeight = TextUtil.iconAway.getHeight();
         int width = this.getWidth() - 10;
         TextUtil.iconOnline = Image.createImage(width, progressHeight);
         Graphics graphics = TextUtil.iconOnline.getGraphics();
         graphics.setColor(15987699);
         graphics.fillRect(0, 0, TextUtil.iconOnline.getWidth(), TextUtil.iconOnline.getHeight());
         progressTrack = width - 18;
         // empty bar: left cap, right cap and a stretched middle
         graphics.setClip(0, 0, 9, progressHeight);
         graphics.drawImage(TextUtil.iconAway, 0, 0, 20);
         graphics.translate(width - 9, 0);
         graphics.setClip(0, 0, 9, progressHeight);
         graphics.drawImage(TextUtil.iconAway, -9, 0, 20);
         graphics.translate(-(width - 9), 0);
         graphics.translate(8, 0);
         int middleWidth = width - 17;

         for(int column = 0; column < middleWidth; ++column) {
            graphics.translate(1, 0);
            graphics.setClip(0, 0, 1, progressHeight);
            graphics.drawImage(TextUtil.iconAway, -9, 0, 20);
         }
      } catch (Exception e) {
      }
   }

   public final void setStatusLine(String text) {
      this.statusLine = text;
   }

   public final void touchActivity() {
      if(this.idleTimeoutEnabled) {
         this.lastActivityTime = System.currentTimeMillis();
      }

   }

   public final int getProgress() {
      return this.progressPercent;
   }
}
