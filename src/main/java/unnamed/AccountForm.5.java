package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Keeps wrapped text lines per slot with the positions of symbols in them, and drops old lines
 * once a slot's size budget is reached.
 */
public final class AccountForm implements CommandListener, ItemStateListener {

    private int maxSlots;
    private int lineLimit;
    public int activeIndex;
    private int pendingCount;

    private int keySelectedIndex;
    private int[] accountFlags;
    public int currentState;
    private int selectedSlot;

    public ConnectionTask formatter;

    private int[] firstNewLine;
    private Vector[] smileyPositions;
    private Vector[] lines;

    public static final byte[] byteTable;
    public static final String[] keyLabels;

    /**
     * Returns false only when making room would drop lines at or after the slot's first unread
     * line. Null input, a null element or index >= maxSlots return true with no change. Elements
     * of text are rewritten in place.
     */
    private boolean wrapText(String[] text, int index, int width, Font font) {
        if (text == null) {
            return true;
        }
        if (index >= maxSlots) {
            return true;
        }
        for (int i = 0; i < text.length; i++) {
            if (text[i] == null) {
                return true;
            }
        }

        if (smileyPositions[index] == null) {
            smileyPositions[index] = new Vector();
        }
        if (lines[index] == null) {
            lines[index] = new Vector();
        }
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        Vector vector3 = new Vector();

        for (int i = 0; i < text.length; i++) {
            if (text[i] != null) {
                StringBuffer stringbuffer = new StringBuffer(text[i]);

                // The scan stops one char short of the end, so a symbol needs two chars to start.
                // The charAt(i2 + 1) check below relies on this.
                for (int i2 = 0; i2 < stringbuffer.length() - 1; i2++) {
                    char c2;
                    switch (c2 = stringbuffer.charAt(i2)) {
                        case '(': // '('
                        case '8': // '8'
                        case '*': // '*'
                        case '+': // '+'
                        case ':': // ':'
                        case ';': // ';'
                        case '<': // '<'
                        case '^': // '^'
                        case '|': // '|'
                            int l4 = charToSymbolCode(c2);

                            // Candidates for a start char are the keyLabels entries from
                            // charToSymbolCode to charToCode inclusive, and the first match wins.
                            while (l4 <= charToCode(c2)) {
                                String s1 = keyLabels[l4];
                                int l2 = s1.length();
                                int i5 = i2 + l2 > stringbuffer.length() ? stringbuffer
                                        .length() : i2 + l2;
                                s1 = stringbuffer.toString().substring(i2, i5);
                                // Labels match regardless of case, except "(S)", which only
                                // matches with an upper-case S.
                                if ((s1 = s1.toLowerCase()).compareTo("(s)") == 0 && stringbuffer.charAt(i2 + 1) == 'S') {
                                    s1 = s1.toUpperCase();
                                }
                                if (keyLabels[l4].compareTo(s1) == 0) {
                                    // Ids are collected in text order and paired one-to-one, in
                                    // the same order, with marker chars after wrapping.
                                    vector2.addElement(lookupSmileyId(s1));
                                    for (int _i2 = 0; _i2 < l2 - 1; _i2++) {
                                        stringbuffer = stringbuffer.deleteCharAt(i2);
                                    }
                                    // the whole symbol collapses into a single marker char
                                    stringbuffer.setCharAt(i2, (char) 65535);
                                    break;
                                }
                                l4++;
                            }
                            break;
                    }
                }

                text[i] = stringbuffer.toString();
            }
        }
        int l = 0;
        int j3 = lines[index].size();
        for (int k3 = 0; k3 < text.length; k3++) {
            String[] as1;

            if ((as1 = AppUtil.wrapTextWithSymbols(text[k3], font,
                    width - AppUtil.lineIcon.getWidth())) == null) {
                continue;
            }
            for (int i3 = 0; i3 < as1.length; i3++) {
                vector.addElement(as1[i3]);
                int j4 = 0;
                while ((j4 = as1[i3].indexOf(65535, j4)) >= 0) {
                    int l3 = ((Integer) vector2.elementAt(l)).intValue();
                    // A line starting with char 1 carries a prefix that is not counted as a
                    // column.
                    int k4 = as1[i3].charAt(0) == 1 ? j4 - 1 : j4;
                    // packed as: symbol id | column << 8 | line << 16
                    vector3.addElement(new Integer(l3 | (k4 << 8)
                            | (j3 << 16)));
                    j4++;
                    l++;
                }
                j3++;
            }
        }

        int k1 = 0;
        for (int j1 = 0; j1 < vector.size(); j1++) {
            // Each char counts as two. accountFlags holds the slot's running total.
            k1 += ((String) vector.elementAt(j1)).length() << 1;
        }
        int i1 = -1;
        int i4;
        if (k1 + accountFlags[index] >= lineLimit) {
            boolean flag1 = false;
            // This is the overflow past the limit. Lines are freed until it drops below zero.
            int l1 = k1 + accountFlags[index] - lineLimit;
            int j5 = 0;
            for (int k5 = 0; k5 < lines[index].size(); k5++) {
                String s6;
                // Char 1 marks the start of an entry, so lines are only dropped as whole entries.
                if ((i4 = (s6 = (String) lines[index].elementAt(k5)).charAt(0)) == 1 && (l1 < 0 || (firstNewLine[index] > -1
                        && k5 >= firstNewLine[index]))) {
                    if (l1 < 0) {
                        flag1 = true;
                        i1 = k5 - 1;
                        if (firstNewLine[index] > -1) {
                            firstNewLine[index] -= k5;
                        }
                        for (int l5 = smileyPositions[index].size() - 1; l5 >= 0; l5--) {
                            // Positions on dropped lines are removed and the rest move up. With i1
                            // = 2, a position on line 5 moves to line 2.
                            int i6 = (Integer) smileyPositions[index]
                                    .elementAt(l5);
                            int j6 = i6 >> 16;
                            if (j6 > i1) {
                                smileyPositions[index]
                                        .setElementAt(
                                                new Integer(
                                                        ((i6 << 16) >> 16)
                                                                | ((j6 - (i1 + 1)) << 16)),
                                                l5);
                            } else {
                                smileyPositions[index].removeElementAt(l5);
                            }
                        }
                        for (int l5 = i1; l5 >= 0; l5--) {
                            lines[index]
                                    .removeElementAt(l5);
                        }
                        accountFlags[index] -= j5;
                        break;
                    } else {
                        // Freeing enough would reach unread lines, so nothing is appended.
                        System.gc();
                        return false;
                    }
                }
                l1 -= s6.length();
                j5 += s6.length();
            }

            // No entry boundary freed enough, so the slot is emptied. i1 = old size - 1 rebases
            // the new positions to start at line 0.
            if (!flag1) {
                i1 = lines[index].size() - 1;
                smileyPositions[index].removeAllElements();
                lines[index].removeAllElements();
                accountFlags[index] = 0;
                firstNewLine[index] = -1;
            }
        }

        accountFlags[index] += k1;
        // The slot being viewed has no unread marker. Otherwise the first appended line becomes
        // the marker unless one is already set.
        if (currentState == 20 && keySelectedIndex == index) {
            firstNewLine[index] = -1;
        } else if (firstNewLine[index] < 0) {
            firstNewLine[index] = lines[index].size();
        }

        for (int l2 = 0; l2 < vector3.size(); l2++) {
            if (i1 > -1) {
                int k2 = ((Integer) vector3.elementAt(l2))
                        .intValue();
                // Positions were numbered from the old line count, so they shift by the number of
                // lines dropped.
                int shifted = (k2 >> 16) - (i1 + 1);
                vector3.setElementAt(new Integer(
                        ((k2 << 16) >> 16) | (shifted << 16)), l2);
            }
            smileyPositions[index].addElement(vector3
                    .elementAt(l2));
        }

        for (int k4 = 0; k4 < vector.size(); k4++) {
            lines[index].addElement(vector.elementAt(k4));
        }

        System.gc();
        return true;
    }

    /**
     * Returns s with each symbol replaced by the marker char followed by its code char from
     * byteTable.
     */
    public static String replaceSymbols(String s) {
        String s1 = null;
        if (s == null) {
            return null;
        }
        StringBuffer stringbuffer = new StringBuffer(s);
        for (int i = 0; i < stringbuffer.length() - 1; i++) {
            char ch;
            switch (ch = stringbuffer.charAt(i)) {
                default:
                    break;

                case '(':
                case '*':
                case '+':
                case ':':
                case ';':
                case '<':
                case '^':
                case '|':
                case '8':
                case '!':
                    int k = charToSymbolCode(ch);
                    while (k <= charToCode(ch)) {
                        String s2 = keyLabels[k];
                        char c = '\uFFFF';
                        int l = s2.length();
                        int i2 = i + l > stringbuffer.length() ? stringbuffer
                                .length() : i + l;
                        s2 = stringbuffer.toString().substring(i, i2);
                        if ((s2 = s2.toLowerCase()).compareTo("(s)") == 0 && stringbuffer
                                .charAt(i + 1) == 'S') {
                            s2 = s2.toUpperCase();
                        }
                        if (keyLabels[k].compareTo(s2) != 0) {
                            k++;
                        } else {
                            // The first keyLabels entry equal to the match supplies the code.
                            // Bytes sign-extend, so negative values become chars from 0xFF80
                            // upward.
                            int j2 = keyLabels.length;
                            for (int j = 0; j < j2; j++) {
                                if (keyLabels[j].compareTo(s2) == 0) {
                                    c = (char) byteTable[j];
                                    break;
                                }
                            }

                            for (int _i2 = 0; _i2 < l - 1; _i2++) {
                                stringbuffer = stringbuffer.deleteCharAt(i);
                            }
                            // marker char followed by the symbol's code
                            stringbuffer.setCharAt(i, '\uFFFF');
                            if (c != -1) {
                                stringbuffer.insert(i + 1, c);
                            }
                            break;
                        }
                    }
                    break;

            }
        }

        if ((s1 = stringbuffer.toString()) == null) {
            return null;
        }
        return s1;
    }

}
