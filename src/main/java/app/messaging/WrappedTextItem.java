package app.messaging;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WrappedTextItem
extends Widget
implements CommandListener {
private static String[] markupTags = ChatScreen.SMILEY_TEXTS;
private static byte[] markupCodes = ChatScreen.charMap;
private int anchorIndex;
private Vector paragraphs;
private String label;
private byte labelAlign;
private int textX;
private int textY;
private int textWidth;
private int contentWidth;
private byte layout;
private Image image;
private boolean editable;
private boolean autoHeight;
private boolean bordered;
private boolean highlighted;
private boolean wrapEnabled;
private boolean painting;
private boolean selected;
private int scrollOffset;
private int lineCount;
private int linesPerPage;
public final void markDirty(boolean dirty) {
this.dirty = true;
}
private boolean dirty = false;
private String text;
public final void setText(String src) {
this.text = src == null ? "" : src;
}
public final String getText() {
return this.text;
}
private Font font;
private InputBox editor;
private int height;
private int width;
private Command backCommand;
protected final Command getBackCommand() {
if (null == this.backCommand) {
this.backCommand = new Command(LangStrings.labelText[22], 3, 2);
}
return this.backCommand;
}
private Command openCommand;
protected final Command getOpenCommand() {
if (null == this.openCommand) {
int labelStringIndex = 31;
if (this.form.screen.controller.getScreenState() == 56) {
labelStringIndex = 14;
}
this.openCommand = new Command(LangStrings.labelText[labelStringIndex], 2, 1);
}
return this.openCommand;
}
private ScrollPanel form;
private int maxChars;
public final void enlargeMaxChars(int enlarged) {
this.maxChars = 128;
}
public final void clearBordered(boolean bordered) {
this.bordered = false;
}
public final void highlight(boolean highlight) {
this.highlighted = true;
}
public final void enableWrap(boolean enableWrap) {
this.wrapEnabled = true;
}
public final void enableEditing(boolean enableEditing) {
this.editable = true;
}
private int scrollTick;
public final void setImage(Image image) {
this.image = image;
}
public WrappedTextItem(ScrollPanel parent, int x, int y, int width, int height, String label, Font font, byte layout, boolean displayScrollbar, byte labelAlign) {
this.font = null;
this.image = null;
this.editable = true;
this.autoHeight = false;
this.layout = 1;
this.selected = false;
this.bordered = false;
this.highlighted = false;
this.wrapEnabled = false;
this.painting = true;
this.text = null;
this.editor = null;
this.anchorIndex = 0;
this.maxChars = 127;
this.form = null;
this.initialText = null;
this.scrollOffset = 0;
this.lineCount = 0;
this.linesPerPage = 0;
this.posX = x;
this.posY = y;
this.font = TextUtil.smallFont;
this.form = parent;
this.width = width;
this.height = height;
this.autoHeight = true;
this.layout = 1;
this.paragraphs = new Vector(3);
this.layoutContent();
this.textWidth = 0 == this.textWidth ? 20 : this.textWidth;
this.linesPerPage = this.textWidth / 20;
this.label = label;
this.labelAlign = 2;
this.font = font;
this.active = true;
}
public final boolean containsY(int y, int halfItems) {
if (y <= this.posY && y + halfItems >= this.posY + this.height) return true;
if (y > this.posY && y + halfItems >= this.posY + this.height) return true;
return false;
}
public final boolean overlapsRow(int y, int halfItems) {
if (y <= this.posY) return false;
if (this.height - (y - this.posY) >= halfItems) return true;
return false;
}
public final boolean containsRect(int x, int y, int width, int height) {
if (x > this.posX) return false;
if (y > this.posY) return false;
if (x + width < this.posX + this.width) return false;
if (y + height < this.posY + this.height) return false;
return true;
}
public final void setBounds(int x, int y, int width, int height) {
this.posX = x;
this.posY = y;
this.width = width;
this.height = height;
this.layoutContent();
this.linesPerPage = this.textWidth / 20;
}
public final void setSelected(boolean selected) {
if (this.focused != selected) {
this.scrollTick = 0;
}
this.focused = selected;
}
private String initialText = null;
public final boolean appendText(String append, int color, Font font, int align, boolean addLine, boolean smileys) {
if (null == append) {
append = "";
}
Vector paragraph = new Vector();
Vector tags = new Vector();
if (addLine) {
String[] lines = WrappedTextItem.splitLines(append);
if (null != markupTags && null != markupCodes) {
this.wrapSegments(lines, true, this.contentWidth, font, paragraph, tags);
} else {
this.wrapSegments(lines, false, this.contentWidth, font, paragraph, tags);
}
this.lineCount += paragraph.size();
this.paragraphs.addElement(new StyledText(this, paragraph, tags, font, align, addLine, true));
} else if (this.wrapEnabled) {
String text = this.dirty ? append : this.truncateWithEllipsis(append, TextUtil.smallFont, null, this.width);
String[] stringArray = new String[]{text};
this.wrapSegments(stringArray, true, this.contentWidth, font, paragraph, tags);
this.lineCount += paragraph.size();
this.paragraphs.addElement(new StyledText(this, paragraph, tags, font, align, addLine, true));
}
if (this.autoHeight) {
this.height = 2 + this.lineCount * 20 + 1 + 1;
}
if (this.height < 24) {
this.height = 24;
}
this.setBounds(this.posX, this.posY, this.width, this.height);
return true;
}
public final int getPreferredHeight() {
return this.height;
}
public final int getWidth() {
return this.width;
}
private void layoutContent() {
if (0 == this.layout) {
this.textX = this.posX + 1 + 1 + 20 + 5;
this.textY = this.posY + 1 + 1;
this.contentWidth = this.computeContentWidth();
this.textWidth = this.computeTextHeight();
} else {
this.textX = this.posX + 1 + 1;
this.textY = this.posY + 1 + 1;
this.contentWidth = this.computeContentWidth();
this.textWidth = this.computeTextHeight();
}
}
private int computeTextHeight() {
if (this.height - 4 < 20) return 20;
return this.height - 4;
}
private int computeContentWidth() {
int result = 0;
result = this.width - 4;
if (0 == this.layout) {
result -= 25;
}
if (result < 0) {
result = 0;
}
return result;
}
public final void layout() {
this.paragraphs.removeAllElements();
this.paragraphs = null;
}
public final void draw(Graphics g) {
try {
if (!this.painting) return;
int lineWidth = 0;
if (this.bordered) {
lineWidth = (this.height - this.font.getHeight()) / 2;
}
int x = 0;
int drawLeft = this.textX;
int cursorY = this.textY;
int lastTag = 0;
int currentIndex = 0;
int lineNumber = -1;
this.saveState(g);
if (this.highlighted && this.focused) {
g.setColor(16763904);
g.setClip(0, this.posY, this.posX + this.width + this.posX, this.height);
g.fillRect(0, this.posY, this.posX + this.width + this.posX, this.height);
}
g.setColor(16777215);
if (0 == this.layout && null != TextUtil.imageDivider) {
int col = this.selected ? 8 : 7;
TextUtil.drawImageRegion(g, TextUtil.imageDivider, col * 17, 0, 17, 17, 0, this.posX + 1 + 1, this.textY + (lineWidth << 1), 20);
} else if (null != this.label) {
g.setFont(this.font);
g.setColor(0);
if (2 == this.labelAlign) {
g.drawString(this.label, this.posX, this.posY + lineWidth, 24);
} else {
g.drawString(this.label, this.posX, this.posY + lineWidth, 36);
}
}
int cm = 0;
while (cm < this.paragraphs.size()) {
StyledText paragraph = (StyledText)this.paragraphs.elementAt(cm);
g.setFont(paragraph.font);
g.setColor(paragraph.height);
if (this.highlighted) {
g.setColor(0);
}
int im = 0;
int ll = 0;
while (ll < paragraph.items.size()) {
++lineNumber;
if (lineNumber >= this.scrollOffset) {
if (this.getLastVisibleLine() < lineNumber) break;
int previousTextWidth = 0;
String text = (String)paragraph.items.elementAt(ll);
int ci = text.indexOf(65535);
if (-1 == ci) {
if (this.dirty) {
Font f1;
if (this.focused) {
if (paragraph.font.stringWidth(text) >= this.width - TextUtil.getImageWidth() - (null == this.label ? 0 : paragraph.font.stringWidth(this.label))) {
int curPos;
if (this.scrollTick++ >= text.length() + MainCanvas.textScrollOffset) {
this.scrollTick = 0;
}
if ((curPos = this.scrollTick - MainCanvas.textScrollOffset) < 0) {
curPos = 0;
}
if (curPos > text.length()) {
curPos = text.length();
} else if (curPos < 0) {
curPos = 0;
}
text = text.substring(curPos);
} else {
f1 = TextUtil.smallFont;
text = this.truncateWithEllipsis(text, f1, null, this.width);
}
} else {
f1 = TextUtil.smallFont;
text = this.truncateWithEllipsis(text, f1, null, this.width);
}
}
g.drawString(text, drawLeft, cursorY + (lineWidth << 1), 20);
} else {
int markupIndex = 0;
while (-1 != ci) {
String prefix = text.substring(markupIndex, ci);
g.drawString(prefix, drawLeft + previousTextWidth, cursorY + (lineWidth << 1), 20);
if (prefix.compareTo("") != 0) {
previousTextWidth += paragraph.font.stringWidth(prefix);
}
// low byte of the packed tag is the smiley's cell in the image grid
int smileyIndex = (Integer)paragraph.lines.elementAt(im);
int smileyImageFile = smileyIndex & 255;
int row = smileyImageFile / MainCanvas.gridColumns;
int smileyLocalImage = smileyImageFile % MainCanvas.gridColumns;
TextUtil.drawImageRegion(g, this.image, smileyLocalImage * 20, row * 20, 20, 20, 0, drawLeft + previousTextWidth, cursorY + lineWidth, 20);
previousTextWidth += 20;
markupIndex = ci + 1;
ci = text.indexOf(65535, markupIndex);
++im;
}
if (markupIndex < text.length()) {
g.drawString(text.substring(markupIndex, text.length()), drawLeft + previousTextWidth, cursorY + (lineWidth << 1), 20);
}
}
cursorY += 20;
} else {
String skipped = (String)paragraph.items.elementAt(ll);
int si = skipped.indexOf(65535);
while (-1 != si) {
++im;
si = skipped.indexOf(65535, si + 1);
}
}
++ll;
}
if (this.getLastVisibleLine() < lineNumber) break;
++cm;
}
if (this.bordered) {
int outlineColor = 3572223;
if (this.focused) {
outlineColor = 16711680;
}
g.setColor(outlineColor);
if (!this.canScrollUp()) {
g.drawLine(this.posX, this.posY + lineWidth, this.posX + this.width, this.posY + lineWidth);
} else {
g.setColor(8355711);
}
g.drawLine(this.posX, this.posY + lineWidth, this.posX, this.posY + this.height + lineWidth);
g.drawLine(this.posX + this.width, this.posY + lineWidth, this.posX + this.width, this.posY + this.height + lineWidth);
if (!this.hasMorePagesBelow()) {
g.drawLine(this.posX, this.posY + this.height + lineWidth, this.posX + this.width, this.posY + this.height + lineWidth);
} else {
g.setColor(8355711);
}
}
this.restoreState(g);
}
catch (Exception e) {}
}
protected final void onSelect(int action) {
switch (action) {
case -1: {
if (this.canScrollUp() && this.scrollOffset - 1 >= 0) {
--this.scrollOffset;
}
this.repaint();
return;
}
case -2: {
if (this.hasMorePagesBelow() && this.scrollOffset + 1 < this.lineCount) {
++this.scrollOffset;
}
this.repaint();
return;
}
default: {
if (0 == this.layout) {
this.selected = !this.selected;
return;
}
if (this.editable) {
if (null == this.editor) {
this.editor = new InputBox(this, this.initialText, "", this.maxChars, 0);
}
InputBox inputBox = this.editor;
this.editor.setConstraints(0);
if (null == this.text) {
this.setText(null);
}
if (this.editor.getMaxSize() < this.text.length()) {
this.editor.setString(this.text.substring(0, this.editor.getMaxSize()));
} else {
this.editor.setString(this.text);
}
TextUtil.getDisplay().setCurrent(this.editor);
}
return;
}
}
}
private boolean hasMorePagesBelow() {
int lastOffset = this.scrollOffset + 1;
this.linesPerPage = 0 == this.linesPerPage ? 1 : this.linesPerPage;
int lastPageOffset = this.lineCount / this.linesPerPage;
lastPageOffset = this.lineCount % this.linesPerPage > 0 ? lastPageOffset + 1 : lastPageOffset;
if (lastOffset <= (lastPageOffset - 1) * this.linesPerPage) return true;
return false;
}
private int getLastVisibleLine() {
int result;
if (!this.hasMorePagesBelow()) {
result = this.lineCount - 1;
return result;
}
result = this.scrollOffset + (this.linesPerPage - 1);
return result;
}
private boolean canScrollUp() {
if (0 != this.scrollOffset) return true;
return false;
}
private static String[] splitLines(String inputString) {
String[] result;
int start = 0;
int count = 0;
int stop = 0;
Vector entries = new Vector();
while ((stop = WrappedTextItem.nextBreak(inputString, start)) > -1) {
entries.addElement(inputString.substring(start, stop));
start = stop + 1;
if (start < inputString.length() && inputString.charAt(start) != inputString.charAt(stop) && WrappedTextItem.nextBreak(inputString, start) == start) {
++start;
}
++count;
}
if (count > 0) {
entries.addElement(inputString.substring(start));
result = new String[entries.size()];
entries.copyInto(result);
} else {
result = new String[1];
result[0] = inputString;
}
return result;
}
private static int nextBreak(String s, int start) {
int n = s.indexOf('\n', start);
int r = s.indexOf('\r', start);
if (n < 0) return r;
if (r < 0) return n;
return Math.min(n, r);
}
private boolean wrapSegments(String[] lines, boolean wrapLines, int maxWidth, Font font, Vector storeSegments, Vector storeTags) {
boolean success;
if (null == storeSegments || null == storeTags) {
return false;
}
success = true;
Vector tempElements = new Vector();
Vector processedTempElements = new Vector();
Vector outTags = new Vector();
if (wrapLines) {
try {
int lj = 0;
while (lj < lines.length) {
String text;
if ((text = lines[lj]) != null) {
StringBuffer line = new StringBuffer(text);
int ci = 0;
while (ci < line.length() - 1) {
switch (line.charAt(ci)) {
case '8': 
case ';': 
case ':': 
case '+': 
case '*': 
case '(': 
case '<': 
case '^': 
case '|': {
int tag;
int curSC = tag = ChatScreen.charToCode(line.charAt(ci));
while (curSC <= ChatScreen.charToCodeMax(line.charAt(ci))) {
int i;
StringBuffer markupBuffer;
String smiley;
int markupOffset = markupTags[curSC].length();
int endpos = ci + markupOffset > line.length() ? line.length() : ci + markupOffset;
if ((smiley = (markupBuffer = new StringBuffer(line.toString().substring(ci, endpos))).toString().toLowerCase()).compareTo("(s)") == 0 && line.charAt(ci + 1) == 'S') {
markupBuffer.setCharAt(1, 'S');
smiley = markupBuffer.toString();
}
if (markupTags[curSC].compareTo(smiley) == 0) {
outTags.addElement(WrappedTextItem.indexOfTag(smiley));
i = 0;
while (i < markupOffset - 1) {
line = line.deleteCharAt(ci);
++i;
}
// the whole smiley collapses into one placeholder character
line.setCharAt(ci, '\uffff');
break;
}
++curSC;
}
}
}
++ci;
}
lines[lj] = line.toString();
}
++lj;
}
}
catch (Exception e) {
e.printStackTrace();
}
}
int currentIndex = 0;
int currentLine = 0;
int li = 0;
while (li < lines.length) {
String[] splitLine;
if ((splitLine = WrappedTextItem.wrapText(lines[li], font, this.dirty ? 99999 : maxWidth)) != null) {
int sli = 0;
while (sli < splitLine.length) {
tempElements.addElement(splitLine[sli]);
int lineOffset = 0;
while ((lineOffset = splitLine[sli].indexOf(65535, lineOffset)) >= 0) {
int tagIndex = (Integer)outTags.elementAt(currentIndex);
int column = splitLine[sli].charAt(0) == '\u0001' ? lineOffset - 1 : lineOffset;
// packed as smiley code | column << 8 | line << 16
processedTempElements.addElement(new Integer(tagIndex | (column << 8) | currentLine << 16));
++lineOffset;
++currentIndex;
}
++currentLine;
++sli;
}
}
++li;
}
storeTags.removeAllElements();
int i = 0;
int j = 0;
while (i < processedTempElements.size()) {
storeTags.addElement(processedTempElements.elementAt(j));
++i;
++j;
}
storeSegments.removeAllElements();
int k = 0;
int l = 0;
while (k < tempElements.size()) {
storeSegments.addElement(tempElements.elementAt(l));
++k;
++l;
}
return success;
}
private static String[] splitFirstWord(String source) {
int cspos = 0;
if (source.compareTo("") == 0) {
return null;
}
if (source == null) {
return null;
}
int pos = source.indexOf(' ', 0);
while (pos == cspos) {
++cspos;
pos = source.indexOf(' ', cspos);
}
String[] s = new String[2];
if (pos > -1) {
s[0] = source.substring(0, pos);
s[1] = source.substring(pos + 1);
} else {
s[0] = source.substring(0);
s[1] = "";
}
return s;
}
private static String[] wrapText(String source, Font font, int maxWidth) {
Vector v = new Vector();
String lastFitted = null;
String[] currentWord = null;
StringBuffer currentWords = new StringBuffer();
String currentWordsStr = null;
currentWord = WrappedTextItem.splitFirstWord(source);
while (currentWord != null) {
int markupPos;
if (currentWords.length() > 0) {
currentWords.append(' ');
}
currentWords.append(currentWord[0]);
currentWordsStr = currentWords.toString();
int markupOffset = 0;
int stringWidth = 0;
if (currentWordsStr.indexOf('\uffff') < 0) {
stringWidth = font.stringWidth(currentWordsStr);
} else {
markupOffset = 0;
while ((markupPos = currentWordsStr.indexOf(65535, markupOffset)) >= 0) {
stringWidth += font.substringWidth(currentWordsStr, markupOffset, markupPos - markupOffset);
stringWidth += 20;
markupOffset = markupPos + 1;
}
if (markupOffset <= currentWordsStr.length() - 1) {
stringWidth += font.substringWidth(currentWordsStr, markupOffset, currentWordsStr.length() - markupOffset);
}
}
if (stringWidth <= maxWidth) {
lastFitted = currentWordsStr;
currentWord = WrappedTextItem.splitFirstWord(currentWord[1]);
continue;
}
if (lastFitted != null && lastFitted.length() > 0) {
String temp;
v.addElement(temp = lastFitted.trim());
lastFitted = null;
currentWords.delete(0, currentWords.length());
continue;
}
// a single word wider than the line is split at the last character that fits
int cw = 0;
int ccol = 0;
while ((cw += currentWord[0].charAt(ccol) == '\uffff' ? 20 : font.charWidth(currentWord[0].charAt(ccol))) <= maxWidth) {
++ccol;
}
v.addElement(currentWord[0].substring(0, ccol));
currentWords.delete(0, currentWords.length());
currentWord[0] = currentWord[0].substring(ccol);
}
if (null != currentWordsStr && currentWordsStr.length() > 0) {
v.addElement(currentWordsStr);
}
String[] stringArray = null;
if (v.size() <= 0) return stringArray;
stringArray = new String[v.size()];
v.copyInto(stringArray);
return stringArray;
}
private String truncateWithEllipsis(String text, Font font, String endText, int width) {
String ellipsis;
int eow = font.stringWidth(ellipsis = "...");
String suffix = "";
if (text == null) {
text = "";
}
int width1 = width - font.stringWidth(suffix) - eow;
int charCount = text.length();
int measuredTextWidth = 0;
String expandedText = ChatScreen.expandSymbols(text);
char[] expandedTextCharArray = expandedText.toCharArray();
int i = 0;
while (i < expandedTextCharArray.length) {
if (expandedTextCharArray[i] == '\uffff') {
measuredTextWidth += 20;
++i;
} else {
measuredTextWidth += font.stringWidth(String.valueOf(expandedTextCharArray[i]));
}
++i;
}
if (measuredTextWidth < width1) return String.valueOf(text) + suffix;
if (charCount > expandedText.length()) {
charCount = expandedText.length();
}
int totalCharWidth = 0;
int j = 0;
while (j < charCount) {
int nextCharWidth = 0;
if (expandedText.charAt(j) == ' ') {
nextCharWidth = font.charWidth('_');
} else if (expandedText.charAt(j) == '\uffff') {
nextCharWidth = 20;
++j;
} else {
nextCharWidth = font.charWidth(expandedText.charAt(j));
}
if (totalCharWidth + nextCharWidth >= width1) break;
totalCharWidth += nextCharWidth;
++j;
}
return String.valueOf(WrappedTextItem.truncateMarkup(text, j)) + ellipsis + suffix;
}
private static String truncateMarkup(String inputString, int desiredLength) {
String finalText;
block13 : {
if (null == inputString) {
return null;
}
boolean markupFound = false;
boolean finished = false;
StringBuffer buffer = new StringBuffer();
StringBuffer popBuffer = null;
int i = 0;
while (i < inputString.length() - 1 && !finished) {
markupFound = false;
switch (inputString.charAt(i)) {
case '8': 
case ';': 
case ':': 
case '+': 
case '*': 
case '!': 
case '(': 
case '<': 
case '^': 
case '|': {
int k;
int j = ChatScreen.charToCode(inputString.charAt(i));
while (j <= ChatScreen.charToCodeMax(inputString.charAt(i))) {
int offset = ChatScreen.SMILEY_TEXTS[j].length();
StringBuffer stringBuffer = new StringBuffer(inputString.substring(i, i + offset > inputString.length() ? inputString.length() : i + offset).toLowerCase());
if (stringBuffer.toString().compareTo("(s)") == 0 && inputString.charAt(i + 1) == 'S') {
stringBuffer.setCharAt(1, 'S');
}
if (ChatScreen.SMILEY_TEXTS[j].compareTo(stringBuffer.toString()) == 0) {
if (buffer.length() + stringBuffer.length() < desiredLength) {
buffer.append(stringBuffer.toString());
k = 0;
while (k < stringBuffer.length() - 1) {
++i;
++k;
}
} else {
finished = true;
}
markupFound = true;
break;
}
++j;
}
if (markupFound) break;
buffer.append(inputString.charAt(i));
if (inputString.charAt(i) == '\uffff') {
++i;
buffer.append(inputString.charAt(i));
}
if (i + 1 < desiredLength) break;
finished = true;
break;
}
default: {
buffer.append(inputString.charAt(i));
if (inputString.charAt(i) == '\uffff') {
++i;
buffer.append(inputString.charAt(i));
}
if (i + 1 < desiredLength) break;
finished = true;
}
}
++i;
}
if (null == buffer) break block13;
finalText = buffer.toString();
if (0 != buffer.length()) return finalText;
}
finalText = null;
return finalText;
}
private static Integer indexOfTag(String s) {
int lcount = markupTags.length;
int i = 0;
while (i < lcount) {
if (markupTags[i].compareTo(s) == 0) {
return new Integer(markupCodes[i]);
}
++i;
}
return null;
}
public final void commandAction(Command c, Displayable d) {
if (c == this.openCommand) {
if (d instanceof InputBox) {
String entry = this.editor.getString();
WrappedTextItem wrappedTextItem = this;
WrappedTextItem wrappedTextItem2 = this;
wrappedTextItem2.scrollOffset = 0;
wrappedTextItem2.lineCount = 0;
wrappedTextItem2.linesPerPage = 0;
wrappedTextItem2.text = null;
wrappedTextItem2.paragraphs.removeAllElements();
wrappedTextItem.appendText(entry, -1, TextUtil.smallFont, 3572223, !this.wrapEnabled, true);
this.setText(entry);
Vector v = this.form.getChildren();
WrappedTextItem form = this;
int rowY = 0;
int nextRowY = 0;
int ri = 0;
// restack the text items below the edited one
while (ri < v.size()) {
if (v.elementAt(ri) instanceof WrappedTextItem) {
WrappedTextItem nWt = (WrappedTextItem)v.elementAt(ri);
if (0 == rowY) {
rowY = nWt.posY + nWt.height;
if (form.bordered) {
rowY += ScrollPanel.rowGap;
}
nextRowY = rowY;
} else {
nWt.posY = rowY;
nWt.textY = nextRowY;
rowY += nWt.height;
v.elementAt(ri - 1);
if (form.bordered) {
rowY += ScrollPanel.rowGap;
}
nextRowY = rowY;
v.setElementAt(nWt, ri);
}
}
++ri;
}
this.form.setChildren(v);
this.form.notifyListener();
this.scrollTick = 0;
}
Display.getDisplay(TextUtil.getMidlet()).setCurrent(this.form.screen);
} else if (c == this.backCommand) {
Display.getDisplay(TextUtil.getMidlet()).setCurrent(this.form.screen);
}
if (null != this.editor) {
this.editor.dispose();
this.editor = null;
}
this.openCommand = null;
this.backCommand = null;
}
public final void setHint(String string) {
this.initialText = string;
}
}
