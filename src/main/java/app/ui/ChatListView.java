package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatListView extends Widget {
    public final void setEditable(boolean new_editable) {
        this.editable = new_editable;
    }

    public ChatListView(int width, int height, int slot_h, Font font,
            boolean editable, ChatController action_listener,
            boolean is_chat_screen, boolean auto_wrap) {
        setFocusColor(0xffffff);
        this.txPadding = 2;
        setWidth(width);
        this.font = null == font ? TextUtils.smallFont : font;
        title_h = editable ? 20 : 0;
        this.editable = editable;
        this.slot_h = slot_h;
        setHeight(height);
        this.items = new Vector();
        this.firstVisible = -1;
        this.lastVisible = -1;
        this.listener = action_listener;
        this.enabled = true;
        this.auto_wrap = auto_wrap;

        if(editable) {
            tapIndex = 0;
            lastKey = -1;
            pendingEdit = false;
        }
    }

    public final void setFirstVisible(int pos) {
        this.firstVisible = pos;
    }

    public final void setItems(final String[] objs,
            final boolean height_mode_strip) {
        if(null == objs || 0 == objs.length) return;
        if(null == this.items) this.items = new Vector();
        else this.items.removeAllElements();
        if(null != this.lines) this.lines.removeAllElements();
        if(null != this.lineImages) this.lineImages.removeAllElements();
        wrapItems(objs, height_mode_strip);
    }

    public final void wrapItems(final String[] objs,
            final boolean height_mode_strip) {
        if(null == this.lineImages) this.lineImages = new Vector();
        if(null == this.lines) this.lines = new Vector();
        if(null == this.items) this.items = new Vector();
        
        // emoticon codes in the order their '\uffff' markers appear
        final Vector v = new Vector();
        for(int i = 0; i < objs.length; ++i) {
            if(null != objs[i]) {
                this.items.addElement(objs[i]);
            
                final StringBuffer text = new StringBuffer(objs[i]);
                for(int j = 0; j < text.length() - 1; ++j) {
                    char ch;
                    switch(ch = text.charAt(j)) {
                    default:
                        break;
                    case '*':
                    case '(':
                    case '+':
                    case ';':
                    case ':':
                    case '8':
                    case '<':
                    case '^':
                    case '|':
                        boolean lookfor_charity_token_only = false;
                        if('*' == ch) {
                            // look for a tag keyword first
                            for(int t = 0; t < ChatController.charityTags.length; t++) {
                                final int token_w =
                                    ChatController.charityTags[t].length();
                                final int token_end =
                                    (j + token_w > text.length() ? text.length()
                                        : j + token_w);
                                final String threesome = text.toString()
                                    .substring(j, token_end)
                                    .toLowerCase();
                                if(ChatController.charityTags[t].compareTo(threesome) == 0) {
                                    // tag found
                                    text.delete(j, j + token_w - 1);
                                    text.setCharAt(j, '\ufefe');
                                    lookfor_charity_token_only = true;
                                    break;
                                }
                            }
                            if(lookfor_charity_token_only) continue;
                        }
                        for(int k = TextUtils.getStartIndex(ch); k <= TextUtils.getEndIndex(ch); ++k) {
                            final int threesome_len = ChatController.emoticonTexts[k].length();
                            int threesome_end = (j + threesome_len > text.length() ? text.length()
                                : j + threesome_len);
                            String threesome =
                                text.toString().substring(j, threesome_end)
                                    .toLowerCase();

                            if(threesome.compareTo("(s)") == 0
                                && text.charAt(j + 1) == 'S')
                                threesome = threesome.toUpperCase();

                            if(ChatController.emoticonTexts[k].compareTo(threesome) == 0) {
                                v.addElement(TextUtils
                                    .findCodeByName(threesome));
                                text.delete(j, j + threesome_len - 1);
                                text.setCharAt(j, '\uffff');

                                break;
                            }
                        }
                    }
                }
                objs[i] = text.toString();
            }
        }

        int wrap_index = 0;
        int line_index = this.lines.size();

        for(int j = 0; j < objs.length; ++j) {
            String wss[] = null;
            if(null == objs[j] || 0 == objs[j].length()) continue;
            if(('\u0003' == objs[j].charAt(0) || '\u0001' == objs[j].charAt(0))) {
                wss = new String[1];
                wss[0] = TextUtils.truncateWithSuffix(objs[j],
                    this.font, "", this.txWidth, true);
            } else {
                wss = TextUtils.wrapTextByWidth(objs[j], this.font,
                    this.txWidth);
            }

            if(wss != null) {
                for(int k = 0; k < wss.length; ++k) {
                    this.lines.addElement(wss[k]);

                    int offset = 0;
                    while((offset = wss[k].indexOf('\uffff', offset)) >= 0) {
                        final int hold_index = ((Integer) v.elementAt(wrap_index)).intValue();
                        int image_pos = offset;

                        if('\u0001' == wss[k].charAt(0)) image_pos--;

                        // code | column << 8 | line << 16
                        this.lineImages.addElement(new Integer(hold_index | (image_pos << 8 | line_index << 16)));

                        offset++;
                        wrap_index++;
                    }
                    line_index++;
                }
            }
        }

        System.gc();
        
        this.height_mode_strip = height_mode_strip;
        if(this.height_mode_strip) {
            this.lastVisible = this.lines.size() - 1;
            this.firstVisible = this.lastVisible - this.visibleLines + 1;
            if(this.firstVisible < 0) this.firstVisible = 0;
        } else {
            if(this.firstVisible < 0) this.firstVisible = 0;
            this.lastVisible = this.firstVisible + this.visibleLines - 1;
            if(this.lastVisible >= this.lines.size() - 1) this.lastVisible =
                this.lines.size() - 1;
        }
    }

    public final void setText(final String text) {
        if (null == text) return;
        this.sourceText = text;
        final String[] lines = TextUtils.splitLines(this.sourceText);
        if (null == lines) return;
        final String[] wrapped_lines = TextUtils.wrapLines(lines, this.font, this.txWidth);
        if (null == wrapped_lines) return;
        final int wrapNumber = wrapped_lines.length;
        if (null == this.lines)
            this.lines = new Vector(wrapNumber);
        else this.lines.removeAllElements();
        for (int i = 0; i < wrapNumber; i++)
            this.lines.addElement(wrapped_lines[i]);

        this.lineImages = null;
        this.title_h = 0;
        this.lastVisible = this.lines.size() - 1;
        this.firstVisible = this.lastVisible - this.visibleLines + 1;
        if (this.firstVisible < 0) this.firstVisible = 0;
    }

    private void computeCharOffsets() {
        if(null != this.charOffsets && this.content.length() + 1 == this.charOffsets.length) return;
        
        final int[] arr = new int[this.content.length() + 1];
        arr[0] = 0;

        final char[] array2 = this.content.toCharArray();
        int n = this.cursor_pos;
        while (n < arr.length) {
            final int h_j = n;
            final int p_j = n - 1;
            final char[] array3 = array2;
            int ui_index9 = 0;
            int d = 0;
            for (int i = 0; i <= p_j; i++) {
                if(array3[i] != '\uffff' && array3[i] != '\ufefe') {
                    continue;
                }
                ui_index9 += array3[i] == '\uffff' ? 20 : 17;
                if (0 != i) ui_index9 += this.font.charsWidth(array3, d, i - d);
                d = i + 1;
            }
            if (d <= p_j) ui_index9 += this.font.charsWidth(array3, d, p_j - d + 1);
            arr[h_j] = ui_index9;
            n++;
        }
        if (null != this.charOffsets) System.arraycopy(this.charOffsets, 0, arr, 0, this.cursor_pos);

        this.charOffsets = new int[arr.length];
        System.arraycopy(arr, 0, this.charOffsets, 0, arr.length);

        System.gc();
    }

    public final void setContent(String content,
            final Vector vector, int cursor_pos) {
        if(null == content || 0 == content.length()) return;
        if(null == vector) return;
        if(this.title_h > 0) {
            this.contentRefs = vector;
            this.content = content;
            
            this.cursor_pos = 0;
            this.pendingEdit = false;
            this.lastKey = -1;
            
            this.deltaX = 0;
            
            this.charOffsets = null;
            computeCharOffsets();
            if (0 != cursor_pos) while (cursor_pos-- > 0) {
                this.cursor_pos++;
                scrollToCursor(1);
            }
        }
    }

    public final int getHeight2() {
        return this.height;
    }

    public final void paint(final Graphics graphics) {
        if(this.height != owner.getVisibleHeight())
            setHeight(owner.getVisibleHeight());
        if(this.areaWidth != owner.getWidth())
            this.areaWidth = owner.getWidth();
        
        graphics.setFont(Font.getFont(0, 0, 8));

        this.owner.slowDown(200);

        graphics.setColor(16777215);
        graphics.fillRect(0, this.owner.topOffset, this.areaWidth, this.height);

        saveState(graphics);
        
        graphics.drawImage(
            TextUtils.logoImage, 
            this.x - 2 + this.areaWidth - TextUtils.scrollImage.getWidth(),
            this.owner.getHeight() - graphics.getTranslateY() - TextUtils.separatorImage.getHeight() - 36,
            40);

        graphics.setClip(0, 0, this.areaWidth, this.height);

        graphics.setClip(this.x, this.y, this.areaWidth, this.height);

        // set once a line starts with the panel icon, cleared after its tail is drawn
        boolean ui1 = false;

        graphics.setClip(this.x, this.y, this.areaWidth, this.height + (this.needsRedraw ? 0 : 2));
        graphics.setColor(16777215);

        if (this.needsRedraw) {
            drawBorder(graphics, this.x, this.y, this.areaWidth, this.height);
        }

        int ui_y1 = this.y + 2;
        graphics.setFont(this.font);
        graphics.setColor(0);
        if (null != this.lines && 0 != this.lines.size()) {
            if (null == this.chinScrollBar && this.lines.size() > this.visibleLines)
                this.chinScrollBar = new ScrollBar();
            for (int i = this.firstVisible; i < this.firstVisible + this.visibleLines && i < this.lines.size(); i++) {
                
                graphics.setClip(this.x, ui_y1, this.txWidth, this.slot_h);

                final int ui_y2 = ui_y1 + (this.slot_h - this.font.getHeight()) / 2;
                  
                String s = (String) this.lines.elementAt(i);
                if(s.charAt(0) == '\u0001') {
                    graphics.setColor(0);
                    s = s.substring(1);
                } else if(s.charAt(0) == '\u0002') {
                    graphics.setColor(16711680);
                    s = s.substring(1);
                } else if(s.charAt(0) == '\u0003') {
                    graphics.setColor(0);
                    s = s.substring(1);

                    graphics.setClip(2, ui_y2, TextUtils.panelImage.getWidth(),
                        TextUtils.panelImage.getWidth());
                    graphics.drawImage(TextUtils.panelImage, 2, ui_y2,
                        20);
                    ui1 = true;
                } else graphics.setColor(255);

                // first emoticon entry that belongs to this line
                int n5 = -1;
                if(null != this.lineImages) {
                    for (int i4 = 0; i4 < this.lineImages.size()
                            && ((Integer) this.lineImages.elementAt(i4)).intValue() >> 16 <= i; ++i4) {
                        if(((Integer) this.lineImages.elementAt(i4)).intValue() >> 16 == i) {
                            n5 = i4;
                            break;
                        }
                    }
                }

                int n6 = n5;
                int ui_index14 = this.x + this.txPadding;
                int ui_index16 = 0;

                final int ui_index15 = ui1 ? (TextUtils.panelImage.getWidth() + 1) : 0;

                final int font_height59 = this.font.getHeight();

                int ui_index17 = ui_index14 + ui_index15;

                while(true) {
                    final int indexOf250 = s.indexOf('\ufefe', ui_index16);
                    final int indexOf251 = s.indexOf('\uffff', ui_index16);

                    if (-1 == indexOf250 && -1 == indexOf251) break;
                    if (n6 >= 0 && ((Integer) this.lineImages.elementAt(n6)).intValue() >> 16 != i) break;

                    int ui_end_index;
                    boolean is_image;

                    if(indexOf251 == -1 || (indexOf250 != -1 && indexOf250 < indexOf251)) {
                        ui_end_index = indexOf250;
                        is_image = false;
                    } else {
                        ui_end_index = indexOf251;
                        is_image = true;
                    }

                    String substring2 = "";
                    if (ui_index16 < ui_end_index)
                        substring2 = s.substring(ui_index16, ui_end_index);

                    graphics.setClip(ui_index14, ui_y2, this.txWidth, font_height59);
                    if(ui_index16 <= s.length()) {
                        if(!ui1) {
                            graphics.drawSubstring(s, ui_index16, ui_end_index - ui_index16, ui_index14, ui_y2, 20);
                        } else if(ui_index16 < ui_end_index) {
                            graphics.drawSubstring(s, ui_index16, ui_end_index - ui_index16, ui_index17, ui_y2, 20);
                        }
                    }

                    ui_index14 += this.font.stringWidth(substring2);
                    ui_index17 += this.font.stringWidth(substring2);

                    if(!is_image) {
                        final int tag_y = ui_y1 + (this.slot_h - 17) / 2;
                        graphics.setClip(ui_index14 + ui_index15, tag_y, 17, 17);
                        TextUtils.drawImageRegion(graphics, TextUtils.numberImage,
                            391, 0, 17, 17, 0, ui_index14 + ui_index15, tag_y, 20);
                    } else {
                        final int hold = ((Integer) this.lineImages.elementAt(n6)).intValue();
                        if(hold >> 16 != i) break;

                        final int ui_index24 = hold & 0xFF;

                        final int row = ui_index24 / PropApp.cols;
                        final int col = ui_index24 % PropApp.cols;
                        final int n8 = ui_y1 + ((this.slot_h - 20) / 2);

                        graphics.setClip(ui_index14 + 3 + ui_index15, n8 + 3, 17, 17);
                        graphics
                            .drawImage(TextUtils.borderImage, ui_index14
                                + 1
                                - (col * 17 + col * 3) + ui_index15,
                                (n8 + 1)
                                    - (row * 17 + row * 3),
                                0);
                    }

                    ui_index16 = ui_end_index + 1;

                    ui_index14 += (is_image ? 20 : 17);
                    ui_index17 += (is_image ? 20 : 17);
                    if(is_image) {
                        n6++;
                        if(n6 >= this.lineImages.size()) n6 = -1;
                    }
                }

                if(ui_index16 != s.length()) {
                    if(this.auto_wrap) {
                        graphics.setClip(2, ui_y2, this.txWidth, this.font.getHeight());
                        graphics.drawSubstring(s, ui_index16, s.length() - ui_index16,
                            2, ui_y2, 20);
                    } else {
                        graphics.setClip(ui_index14, ui_y2, this.txWidth, font_height59);
                        if (ui_index16 <= s.length()) {
                            if(ui1) {
                                graphics.drawSubstring(s, ui_index16, s.length() - ui_index16,
                                    ui_index17, ui_y2, 20);
                                ui1 = false;
                            } else {
                                graphics.drawSubstring(s, ui_index16, s.length() - ui_index16,
                                    ui_index14, ui_y2, 20);
                            }
                        }
                    }
                }
                ui_y1 += this.slot_h;
            }
            if (null != this.chinScrollBar && this.lines.size() > this.visibleLines) {
                final int ui_index28 = (int) (100 / (this.lines.size()
                    - this.visibleLines + 1) + 0.5);

                int ui_index29 = this.firstVisible * ui_index28;
                if(this.lines.size() - 1 == this.lastVisible) ui_index29 = 100 - ui_index28;
                
                graphics.setClip(this.x + this.txWidth + 1, this.y,
                    this.areaWidth - this.x, this.height - this.title_h);

                this.chinScrollBar
                    .drawScrollBar(graphics, this.x + this.txWidth + 3,
                        this.y, this.height - this.title_h, ui_index29,
                        ui_index28);
            }
        }

        int ui_index32 = this.x + this.txPadding;
        int ui_index33 = this.y + this.height - this.title_h;

        graphics.setFont(this.font);
        graphics.setColor(255);
        graphics.setClip(this.x, this.y, this.areaWidth, this.height);
        
        if(0 != this.title_h && null != this.content) {
            graphics.drawLine(ui_index32, ui_index33 - 1, this.areaWidth, ui_index33 - 1);
            if(!this.editable) {
                graphics.setColor(12632256);
                graphics.fillRect(ui_index32, ui_index33, this.areaWidth, this.title_h - 1);
            }
            graphics.drawLine(
                ui_index32, 
                ui_index33 + this.title_h - 1, 
                this.areaWidth, 
                ui_index33 + this.title_h - 1);
            
            int ui_index24_2 = -this.deltaX;
            int ui_index36 = 0;
            int ref_index = 0;

            final int text_y = ui_index33 + (this.title_h - this.font.getHeight()) / 2;
            final int icon_y = ui_index33 + (this.title_h - 20) / 2 - 2;
            final int font_height60 = this.font.getHeight();

            while(true) {
                final int indexOf7 = this.content.indexOf('\uffff', ui_index36);
                final int indexOf8 = this.content.indexOf('\ufefe', ui_index36);

                if (-1 == indexOf7 && -1 == indexOf8) {
                    if(ui_index36 != this.content.length()) {
                        graphics.setClip(ui_index32, text_y, this.areaWidth, font_height60);
                        graphics.drawSubstring(this.content, ui_index36, this.content.length() - ui_index36,
                            ui_index32 + ui_index24_2, text_y, 20);
                    }
                    break;
                }
                int ui_index40 = indexOf7;
                if (-1 == indexOf7 || (-1 != indexOf8 && indexOf8 < indexOf7)) {
                    ui_index40 = indexOf8;
                }

                graphics.setClip(ui_index32, text_y, this.areaWidth, font_height60);

                graphics.drawSubstring(this.content, ui_index36, ui_index40 - ui_index36, ui_index32 + ui_index24_2, text_y, 20);

                ui_index24_2 += this.font.substringWidth(this.content, ui_index36, ui_index40 - ui_index36);

                if(ui_index40 == indexOf8) {
                    graphics.setClip(ui_index32 + ui_index24_2, icon_y + 3, 17, 17);
                    TextUtils.drawImageRegion(graphics, TextUtils.numberImage,
                        391, 0, 17, 17, 0, ui_index32 + ui_index24_2, icon_y + 3, 20);
                    ui_index24_2 += 17;
                } else {
                    final int hold2 = ((Integer) this.contentRefs.elementAt(ref_index))
                        .intValue();
                    final int ui_index46 = hold2 & 0xFF;

                    final int ui_end_index3 = ui_index46 / PropApp.cols;
                    final int n15 = ui_index46 % PropApp.cols;

                    graphics.setClip(ui_index32 + ui_index24_2 + 3, icon_y + 3, 17, 17);
                    graphics.drawImage(
                        TextUtils.borderImage, ui_index32 + 1 + ui_index24_2
                        - (n15 * 17 + n15 * 3), (icon_y + 1)
                            - (ui_end_index3 * 17 + ui_end_index3 * 3),
                        0);
                    ui_index24_2 += 20;

                    ++ref_index;
                }

                ui_index36 = ui_index40 + 1;
            }
        }

        graphics.setClip(0, ui_index33, this.areaWidth, this.title_h);

        // caret code for text editing
        if(this.pendingEdit) {
            final int cursor_max_time = 6;
            if(++this.cursor_time > cursor_max_time) {
                this.pendingEdit = false;
                this.lastKey = -1;
                this.cursor_time = 0;

                handleKey(-4);
            }
        } else if(this.owner.animFrame % 6 < 3) {
            final int ui_x5 = this.x + this.txPadding;
            graphics.setColor(16711680);
            if(this.editable) graphics.fillRect(ui_x5
                + (null == this.charOffsets ? 0 : this.charOffsets[this.cursor_pos])
                - this.deltaX - 1, ui_index33 + 1, 1, this.title_h - 1);
        }
        restoreState(graphics);
    }

    public final void handleKey(final int ascii) {
        // only the scrolling keys work while editing is off
        if(ascii != 6 && ascii != -2
            && ascii != 1 && ascii != -1
            && !this.editable) return;
        switch(ascii) {
        default:
            if(ascii >= 48 && ascii <= 57 && 0 != this.title_h) {
                String buffer = new String(this.content);

                final int n52 = ascii - 48;
                if (n52 != this.lastKey || 3 == this.editMode) {
                    if(256 <= this.content.length()) return;
                    if(this.pendingEdit) handleKey(-4);
                    this.pendingEdit = false;
                    this.lastKey = n52;
                }

                if (this.pendingEdit) {
                    switch(this.editMode) {
                    case 1:
                        if (++this.tapIndex >= lowerCaseKeys[n52].length) this.tapIndex =
                            0;

                        buffer = buffer.substring(0, this.cursor_pos)
                            + lowerCaseKeys[n52][this.tapIndex]
                            + buffer.substring(this.cursor_pos + 1);
                        break;

                    case 2:
                        if (++this.tapIndex >= capitalCaseKeys[n52].length) this.tapIndex =
                            0;

                        buffer = (buffer.substring(0, this.cursor_pos)
                            + capitalCaseKeys[n52][this.tapIndex]
                            + buffer.substring(this.cursor_pos + 1));
                        break;

                    case 3:
                        buffer = (buffer.substring(0, this.cursor_pos)
                            + numberKeys[n52]
                            + buffer.substring(this.cursor_pos + 1));
                    
                        this.cursor_pos++;

                        computeCharOffsets();
                        scrollToCursor(1);

                        this.pendingEdit = false;
                        break;

                    default:
                        if (0 == this.cursor_pos) {
                            if (++this.tapIndex >= capitalCaseKeys[n52].length) this.tapIndex =
                                0;

                            buffer = (buffer.substring(0, this.cursor_pos)
                                + capitalCaseKeys[n52][this.tapIndex]
                                + buffer.substring(this.cursor_pos + 1));
                        } else {
                            if (++this.tapIndex >= lowerCaseKeys[n52].length) this.tapIndex =
                                0;

                            buffer = buffer.substring(0, this.cursor_pos)
                                + lowerCaseKeys[n52][this.tapIndex]
                                + buffer.substring(this.cursor_pos + 1);
                        }
                        break;
                    }

                    this.content = buffer;
                } else {
                    this.tapIndex = 0;
                    switch (this.editMode) {
                    case 1:
                        buffer = buffer.substring(0, this.cursor_pos)
                            + lowerCaseKeys[n52][this.tapIndex]
                            + buffer.substring(this.cursor_pos);
                        break;

                    case 2:
                        buffer = buffer.substring(0, this.cursor_pos)
                            + capitalCaseKeys[n52][this.tapIndex]
                            + buffer.substring(this.cursor_pos);
                        break;

                    case 3:
                        buffer = buffer.substring(0, this.cursor_pos)
                            + numberKeys[n52]
                            + buffer.substring(this.cursor_pos);
                        break;

                    default:
                    
                        if (0 == this.cursor_pos || 0 == this.content.trim().length())
                            buffer = buffer.substring(0, this.cursor_pos)
                                + capitalCaseKeys[n52][this.tapIndex]
                                + buffer.substring(this.cursor_pos);
                        else buffer = buffer.substring(0, this.cursor_pos)
                                + lowerCaseKeys[n52][this.tapIndex]
                                + buffer.substring(this.cursor_pos);
                        break;
                    }

                    this.content = buffer;
                    this.pendingEdit = true;

                    this.listener.processAction(TextUtils.combineCode('m',
                        (byte) 0), 0);
                }
                this.cursor_time = 0;
            }
            break;
        case 6:
        case -2:
            if (null != this.lines && this.lines.size() > 0 && this.lastVisible < this.lines.size() - 1) {
                if(this.lastVisible <= this.lines.size() - 2) {
                    ++this.firstVisible;
                    ++this.lastVisible;

                    this.listener.setSlotValue(this.firstVisible);

                    if (this.lastVisible == this.lines.size() - 1)
                        this.listener.processAction(TextUtils
                            .combineCode('\u00d8', (byte) 0), 0);
                }
                repaint();
            } else this.listener.processAction(TextUtils.combineCode('\u00d8', (byte) 0), 0);
            break;

        case 1:
        case -1:
            if(null != this.lines && this.lines.size() > 0 && this.firstVisible > 0) {
                --this.firstVisible;
                --this.lastVisible;
                this.listener.setSlotValue(this.firstVisible);
                repaint();
            }
            break;

        case 2:
        case -3:
            this.pendingEdit = false;
            this.lastKey = -1;
            --this.cursor_pos;
            if (this.cursor_pos < 0) {
                this.cursor_pos = 0;

                break;
            }
            scrollToCursor(-1);

            break;

        case 5:
        case -4:
            this.pendingEdit = false;
            this.lastKey = -1;
            ++this.cursor_pos;
            if(this.cursor_pos > this.content.length()) {
                this.cursor_pos = this.content.length();
                
                break;
            }
            computeCharOffsets();
            scrollToCursor(1);

            break;

        case 42:
            ++this.editMode;
            if(this.editMode > 3) this.editMode = 0;
            
            String modeText = "Abc";
            switch(this.editMode) {
            case 1:
                modeText = "abc";
                break;
            case 2:
                modeText = "ABC";
                break;
            case 3:
                modeText = "123";
                break;
            }
            this.owner.showToast(true, modeText);
            break;

        case 888:
            if(null == this.listener) break;
            this.listener
                .processAction(TextUtils.combineCode('H', (byte) 0), 0);

            break;
        }
    }

    private void scrollToCursor(final int n) {
        if(0 == n) return;

        final int n2 = this.charOffsets[this.cursor_pos] - this.deltaX;

        if(n > 0) {
            final int i = this.charOffsets[this.charOffsets.length - 1] - this.deltaX;
            if(n2 > this.areaWidth - 20 - 6 && i > this.areaWidth - 6) {
                this.deltaX +=
                    this.charOffsets[this.cursor_pos]
                        - this.charOffsets[this.cursor_pos - 1];
            }
        } else if(n2 < 20) {
            this.deltaX -=
                this.charOffsets[this.cursor_pos + 1]
                    - this.charOffsets[this.cursor_pos];
            if(this.deltaX < 0) this.deltaX = 0;
        }
    }

    public final void clearNeedsRedraw(final boolean b) {
        this.needsRedraw = false;
    }

    public final void reset() {
    }

    public final void deleteChar() {
        this.consumeTyping();
        if(this.title_h <= 0) return;
        if(null == this.content || 0 == this.content.length()) return;
        
        if(this.cursor_pos <= 0 || this.cursor_pos > this.content.length()) return;
        
        final char char2;

        if ((char2 = this.content.charAt(--this.cursor_pos)) == '\uffff'
            || char2 == '\ufefe') {
            for (int i = 0; i < this.contentRefs.size(); ++i) {
                if((((Integer) this.contentRefs.elementAt(i)).intValue() >> 8 & 0xFF) == this.cursor_pos) {
                    this.contentRefs.removeElementAt(i);

                    break;
                }
            }
        }
        StringBuffer buffer;
        (buffer = new StringBuffer(this.content)).deleteCharAt(this.cursor_pos);

        this.content = buffer.toString();
        
        if('\uffff' == char2) this.deltaX -= 20;
        else if('\ufefe' == char2) this.deltaX -= 17;
        else this.deltaX -= this.font.charWidth(char2);

        if(this.deltaX < 0) this.deltaX = 0;
    }

    public final void clear() {
        this.cursor_pos = 0;

        this.pendingEdit = false;
        this.lastKey = -1;

        this.content = "";

        this.contentRefs = new Vector(0);

        this.charOffsets = new int[this.content.length() + 1];
        this.deltaX = 0;
    }

    public final String getText() {
        return this.content;
    }

    public final Vector getImageOffsets() {
        int ui_index2 = 0;
        int ui_x4 = 0;

        while(true) {
            final int index2 = this.content.indexOf('\uffff', ui_x4);
            final int index = this.content.indexOf('\ufefe', ui_x4);

            if(-1 == index2 && -1 == index) return this.contentRefs;

            int n2 = index2;
            if (-1 == index2 || (-1 != index && index < index2)) {
                n2 = index;
            }

            if (n2 != index) {
                final int intValue = ((Integer) this.contentRefs.elementAt(ui_index2)).intValue();
                if ((intValue >> 8 & 0xFF) != n2) {
                    int n = intValue & 0xFFFF00FF;
                    n |= n2 << 8;
                    this.contentRefs.setElementAt(new Integer(n), ui_index2);
                }
                ui_index2++;
            }

            ui_x4 = n2 + 1;
        }
    }

    public final int getCursorIndex() {
        return this.cursor_pos;
    }

    public final void consumeTyping() {
        if(this.pendingEdit) handleKey(-4);
        this.pendingEdit = false;
    }

    public final int getLength() {
        if(null == this.content) return 0;
        return this.content.length();
    }

    public final void showFirstPage() {
        this.lastVisible = this.visibleLines - 1;
        this.firstVisible = 0;
    }

    public final boolean isLastPage() {
        if (this.firstVisible + this.visibleLines >= this.lines.size()) return true;
        return false;
    }

    public final void setHeight(final int height) {
        if(this.height == height) return;
        int area;

        area = height - this.title_h;

        // keep a small margin
        area -= 4;

        this.visibleLines = area / this.slot_h;

        this.needsRedraw = true;
        this.height = height;
    }

    public final void setWidth(final int width) {
        if(this.areaWidth == width) return;
        this.areaWidth = width;
        this.txWidth = width - ScrollBar.barWidth - 2;
        if(this.auto_wrap) {
            this.setText(this.sourceText);
            return;
        }
        if(null != this.items && 0 != this.items.size()) {
            final String[] objs = new String[this.items.size()];
            this.items.copyInto(objs);
            this.setItems(objs, this.height_mode_strip);
        }
    }

    private Vector items;
    private Vector lines;
    // emoticon entries of the wrapped lines: code | column << 8 | line << 16
    private Vector lineImages;
    private int cursor_pos;
    private String content;
    // emoticon entries of the input text: code | position << 8
    private Vector contentRefs;
    private ScrollBar chinScrollBar;
    private int slot_h;
    private Font font;
    private int firstVisible;
    private int lastVisible;
    private ChatController listener;
    private int visibleLines;
    private boolean height_mode_strip;
    private int title_h;
    private boolean pendingEdit;
    private int lastKey;
    private int cursor_time;
    private int tapIndex;
    private int deltaX;
    private int[] charOffsets;
    private int txPadding;
    private int areaWidth;
    private int txWidth;
    private int height;
    private boolean needsRedraw;
    private int unusedValue = 0;
    private char[][] capitalCaseKeys = {
        {
            ' ', '0' 
        }, {
            '.', '1', '?', 
            '!', ',', ':', 
            ';', '-', '\'', 
            '"', '/', '(', 
            ')', '+', '*', 
            '=', '\\', '@', 
            '&', '%', '<', 
            '>', '#', '$', 
            '|', '[', ']', 
            '{', '}', '^', 
            '`', '~' 
        }, {
            'A', 'B', 'C', 
            '2' 
        }, {
            'D', 'E', 'F', 
            '3' 
        }, {
            'G', 'H', 'I', 
            '4' 
        }, {
            'J', 'K', 'L', 
            '5' 
        }, {
            'M', 'N', 'O', 
            '6' 
        }, {
            'P', 'Q', 'R', 
            'S', '7' 
        }, {
            'T', 'U', 'V', 
            '8' 
        }, {
            'W', 'X', 'Y', 
            'Z', '9' 
        } 
    };
    private char[][] lowerCaseKeys = {
        {
            ' ', '0' 
        }, {
            '.', '1', '?', 
            '!', ',', ':', 
            ';', '-', '\'', 
            '"', '/', '(', 
            ')', '+', '*', 
            '=', '\\', '@', 
            '&', '%', '<', 
            '>', '#', '$', 
            '|', '[', ']', 
            '{', '}', '^', 
            '`', '~' 
        }, {
            'a', 'b', 'c', 
            '2' 
        }, {
            'd', 'e', 'f', 
            '3' 
        }, {
            'g', 'h', 'i', 
            '4' 
        }, {
            'j', 'k', 'l', 
            '5' 
        }, {
            'm', 'n', 'o', 
            '6' 
        }, {
            'p', 'q', 'r', 
            's', '7' 
        }, {
            't', 'u', 'v', 
            '8' 
        }, {
            'w', 'x', 'y', 
            'z', '9' 
        } 
    };

    private boolean auto_wrap;
    private char[] numberKeys;
    private int editMode;
    
    private String sourceText;

    private boolean editable;

    {
        this.cursor_pos = 0;
        this.visibleLines = 0;
        this.title_h = 0;
        this.pendingEdit = false;
        this.cursor_time = 0;
        this.tapIndex = 0;
        this.deltaX = 0;
        this.editMode = 0;
        this.auto_wrap = false;
        this.txWidth = 120;
        this.content = "";
        this.contentRefs = new Vector(1);
        this.numberKeys = new char[] {
            '0', '1', '2',
            '3', '4', '5',
            '6', '7', '8', '9' 
        };
        
        this.editable = true;
    }
}
