package app.ui;

import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.ItemStateListener;

import app.ui.roster.Contact;

public final class ChatController implements CommandListener, ItemStateListener {

    private ScrollList session;

    private boolean busy = false;

    private Vector pendingList = null;

    private byte[] keyCodes = { 1, 4, 6, 7, 8, 9, 2 };

    private int currentState;

    /// number of rooms that keep a history
    private int historyCapacity = 10;

    /// room whose history is currently shown
    private int activeContact = -1;

    public GameCanvas canvas;

    private ChatView view;

    private int selectedIndex;

    /// shortcut tags that are replaced by a single marker character
    public static String[] charityTags = { "*9mil", "*acs", "*bgca", "*care", "*help", "*hsus",
                                            "*komen", "*red+u", "*mssoc", "*naf", "*one",
                                            "*oxfam", "*sierra", "*unicef", "*wwf" };

    /// <summary>
    /// Text of the last tokenized input, with shortcuts replaced by marker characters
    /// </summary>
    private String draftText;

    /// <summary>
    /// Stored lines of each room.
    /// </summary>
    private Vector[] answerVectors;

    /// <summary>
    /// Lines added to each room by the last append.
    /// </summary>
    private Vector[] historyLists;

    /// <summary>
    /// Set when a room's history was trimmed by the last append
    /// </summary>
    private boolean[] dirtyFlags;

    /// <summary>
    /// Maximum number of characters kept per room.
    /// </summary>
    private int maxLength = 128;

    /// <summary>
    /// Number of characters stored per room.
    /// </summary>
    private int[] charCounts;

    /// <summary>
    /// Per room index of the first unread line, -1 when there is none.
    /// </summary>
    private int[] contactIds;

    /// <summary>
    /// Shortcut codes with their positions, filled by the tokenizers.
    /// </summary>
    private Vector cachedVector;

    /// <summary>
    /// Joins the names of the contacts, separated by commas.
    /// </summary>
    private static String joinNames(Contact[] contacts) {
        if(null == contacts) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        int contactCount = contacts.length;
        for(int i= 0; i < contactCount; i++) {
            if(0 != i) { sb.append(", "); }

            sb.append(contacts[i].getName());
        }

        return sb.toString();
    }

    /// <summary>
    /// Joins the ids of the contacts, separated by commas and enclosed in brackets.
    /// </summary>
    private static String formatNamesInBrackets(Contact[] contacts) {
        if(null == contacts) {
            return "";
        }

        StringBuffer sb = new StringBuffer(128);
        int contactCount = contacts.length;
        sb.append('[');
        for(int i = 0; i < contactCount; i++) {
            if(0 != i) { sb.append(", "); }

            sb.append(contacts[i].getId());
        }

        sb.append(']');
        return sb.toString();
    }

    // *******************************************************************************************************************//
    // Converters section

    /// <summary>
    /// Replaces up to maxDeCode emoticons of the input by markers and returns the number of removed characters.
    /// </summary>
    private int encodeShortcuts(String input, int offset, int maxDeCode) {
        int matchCount = 0;
        if(null == input) { return 0; }

        int retShift = 0;
        cachedVector = new Vector();
        Vector tmpShadowLst = new Vector();
        Object setCode = null;
        StringBuffer sb = new StringBuffer(input);

        for(int i = 0; i < sb.length() - 1; i++) {
            char chrGet = sb.charAt(i);

            if(matchCount < maxDeCode) {
                switch (chrGet) {
                    case '*':
                    case '+':
                    case '(':
                    case '<':
                    case ':':
                    case ';':
                    case '8':
                    case '^':
                    case '!':
                    case '|':
                        boolean decodeCountMatch = false;
                        if('*' == chrGet) {
                            for(int j = 0; j < charityTags.length; j++) {
                                int lenColonMatch = charityTags[j].length();
                                int colonEl = i + lenColonMatch> sb.length() ? sb.length() : i +lenColonMatch;
                                String colonMatch = sb.toString().substring(i, colonEl);
                                colonMatch = colonMatch.toLowerCase();

                                if(0 == charityTags[j].compareTo(colonMatch)) {
                                    tmpShadowLst.addElement(new Integer((i << 8) | (0x00FF & j))); // [position][tag index]
                                    sb.delete(i, i + lenColonMatch - 1);
                                    retShift += lenColonMatch - 1;
                                    sb.setCharAt(i, '\ufefe');

                                    decodeCountMatch = true;
                                    break;
                                }
                            }

                            if(decodeCountMatch) { break; }
                        }

                        for(int endCodeIndex = TextUtils.getStartIndex(chrGet); endCodeIndex <= TextUtils.getEndIndex(chrGet); endCodeIndex++) {
                            int decodeIndex = emoticonTexts[endCodeIndex].length();
                            int el = i + decodeIndex > sb.length() ? sb.length() : i + decodeIndex;

                            String sbFrom = sb.toString().substring(i, el );
                            sbFrom = sbFrom.toLowerCase();
                            if(0 == sbFrom.compareTo("(s)") && 'S' == sb.charAt(i + 1)) {
                                sbFrom = sbFrom.toUpperCase();
                            }

                            if(0 == emoticonTexts[endCodeIndex].compareTo(sbFrom)) {
                                tmpShadowLst.addElement(TextUtils.findCodeByName(sbFrom));

                                for(int j = 0; j < decodeIndex - 1; j++) {
                                    sb = sb.deleteCharAt(i);
                                    retShift++;
                                }

                                sb.setCharAt(i, '\uffff');
                                matchCount++;
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        System.gc();

        return retShift;
    }

    /// <summary>
    /// Replaces the shortcuts of the input by markers, keeps the result in draftText and collects
    /// the shortcut codes with their positions in cachedVector.
    /// </summary>
    private void tokenize(String input) {
        if(null == input) { return; }

        int retShift = 0;
        cachedVector = new Vector();
        Vector tmpShadowLst = new Vector();
        Object setCode = null;
        StringBuffer sb = new StringBuffer(input);

        for(int i = 0; i < sb.length() - 1; i++) {
            char chrGet = sb.charAt(i);

            switch (chrGet) {
                case '*':
                case '+':
                case '(':
                case '<':
                case ':':
                case ';':
                case '8':
                case '^':
                case '!':
                case '|':
                    boolean decodeCountMatch = false;
                    if('*' == chrGet) {
                        for(int j = 0; j < charityTags.length; j++) {
                            int lenColonMatch = charityTags[j].length();
                            int colonEl = i + lenColonMatch> sb.length() ? sb.length() : i +lenColonMatch;
                            String colonMatch = sb.toString().substring(i, colonEl);
                            colonMatch = colonMatch.toLowerCase();

                            if(0 == charityTags[j].compareTo(colonMatch)) {
                                tmpShadowLst.addElement(new Integer((i << 8) | (0x00FF & j))); // [position][tag index]
                                sb.delete(i, i + lenColonMatch - 1);
                                sb.setCharAt(i, '\ufefe');

                                decodeCountMatch = true;
                                break;
                            }
                        }

                        if(decodeCountMatch) { break; }
                    }

                    for(int endCodeIndex = TextUtils.getStartIndex(chrGet); endCodeIndex <= TextUtils.getEndIndex(chrGet); endCodeIndex++) {
                        int decodeIndex = emoticonTexts[endCodeIndex].length();
                        int el = i + decodeIndex > sb.length() ? sb.length() : i + decodeIndex;
                        String sbFrom = sb.toString().substring(i, el );
                        sbFrom = sbFrom.toLowerCase();

                        if(0 == sbFrom.compareTo("(s)") && 'S' == sb.charAt(i + 1)) {
                            sbFrom = sbFrom.toUpperCase();
                        }

                        if(0 == emoticonTexts[endCodeIndex].compareTo(sbFrom)) {
                            tmpShadowLst.addElement(TextUtils.findCodeByName(sbFrom));

                            for(int j = 0; j < decodeIndex - 1; j++) {
                                sb = sb.deleteCharAt(i);
                            }

                            sb.setCharAt(i, '\uffff');
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        draftText = sb.toString();
        int decodeIndex = 0;
        int endCodeIndex = 0;
        int shiftPos = 0;

        while(true) {
            decodeIndex = draftText.indexOf('\uffff', retShift);
            endCodeIndex = draftText.indexOf('\ufefe', retShift);

            if(decodeIndex < 0 && endCodeIndex < 0) {
                System.gc();
                return;
            }

            // take the marker that comes first
            if(-1 == decodeIndex || -1 != endCodeIndex && endCodeIndex < decodeIndex) {
                decodeIndex = endCodeIndex;
            }

            int val = (Integer)tmpShadowLst.elementAt(shiftPos);
            // emoticon codes get their position, tag codes already hold it
            if(decodeIndex != endCodeIndex) {
                val |= (decodeIndex << 8);
            }

            cachedVector.addElement(new Integer(val));
            retShift = decodeIndex + 1;
            shiftPos++;
        }
    }

    /// <summary>
    /// Replaces each shortcut of the input by a marker followed by its code character.
    /// </summary>
    public static String expandMarkup(String input) {
        if(null == input) { return null; }

        StringBuffer sb = new StringBuffer(input);

        for(int i = 0; i < sb.length() - 1; i++) {
            char chrGet = sb.charAt(i);
            switch (chrGet) {
                case '*':
                case '+':
                case '(':
                case '<':
                case ':':
                case ';':
                case '8':
                case '^':
                case '!':
                case '|':
                    boolean decodeCountMatch = false;
                    if('*' == chrGet) {
                        for(int j = 0; j < charityTags.length; j++) {
                            int lenColonMatch = charityTags[j].length();
                            int colonEl = i + lenColonMatch> sb.length() ? sb.length() : i +lenColonMatch;
                            String colonMatch = sb.toString().substring(i, colonEl);
                            colonMatch = colonMatch.toLowerCase();

                            if(0 == charityTags[j].compareTo(colonMatch)) {
                                sb.delete(i, i + lenColonMatch - 1);
                                sb.setCharAt(i, '\uffff');

                                sb.insert(i + 1, '\ufefe');
                                decodeCountMatch = true;
                                break;
                            }
                        }

                        if(decodeCountMatch) { break; }
                    }

                    for(int endCodeIndex = TextUtils.getStartIndex(chrGet); endCodeIndex <= TextUtils.getEndIndex(chrGet); endCodeIndex++) {
                        char encodeCode = '\uffff';
                        int decodeIndex = emoticonTexts[endCodeIndex].length();
                        int el = i + decodeIndex > sb.length() ? sb.length() : i + decodeIndex;
                        String sbFrom = sb.toString().substring(i, el );
                        sbFrom = sbFrom.toLowerCase();

                        if(0 == sbFrom.compareTo("(s)") && 'S' == sb.charAt(i + 1)) {
                            sbFrom = sbFrom.toUpperCase();
                        }

                        if(0 == emoticonTexts[endCodeIndex].compareTo(sbFrom)) {
                            int lp = emoticonTexts.length;

                            for(int j = 0; j < lp; j++) {
                                if(0 == emoticonTexts[j].compareTo(sbFrom)) {
                                    encodeCode = (char)emoticonCodes[j];
                                    break;
                                }
                            }

                            for(int j = 0; j < decodeIndex - 1; j++) {
                                sb = sb.deleteCharAt(i);
                            }

                            sb.setCharAt(i, '\uffff');
                            if(-1 != encodeCode) {
                                sb.insert(i + 1, encodeCode);
                            }
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return sb.toString();
    }

    // *******************************************************************************************************************//
    // Encapsulation section

    /// <summary>
    /// Appends lines to the history of a room, replacing their shortcuts by markers and trimming
    /// old lines when the room exceeds maxLength characters.
    /// Returns false when the history could not be trimmed.
    /// </summary>
    private boolean appendEntries(String[] nameList, int roomIndex) {

        if(null == nameList) {
            return true;
        }

        if(roomIndex >= historyCapacity) {
            return true;
        }

        for(int i = 0; i < nameList.length; i++) {
            if(null == nameList[i]) {
                return true;
            }
        }

        if(null == answerVectors[roomIndex]) {
            answerVectors[roomIndex] = new Vector();
        }

        historyLists[roomIndex] = new Vector();

        for(int i = 0; i < nameList.length; i++) {
            answerVectors[roomIndex].addElement(nameList[i]);
            historyLists[roomIndex].addElement(nameList[i]);
        }

        dirtyFlags[roomIndex] = false;

        Vector ealist = new Vector();

        for(int i = 0; i < nameList.length; i++) {
            if(null == nameList[i] || 0 == nameList[i].length()) { continue; }

            StringBuffer sb = new StringBuffer(nameList[i]);

            for(int j = 0; j < sb.length() - 1; j++) {
                char chrGet = sb.charAt(j);
                switch(chrGet) {
                    case '*':
                    case '+':
                    case '(':
                    case '<':
                    case ':':
                    case ';':
                    case '8':
                    case '^':
                    case '|':
                        boolean decodeCountMatch = false;
                        if('*' == chrGet) {
                            for(int k = 0; k < charityTags.length; k++) {
                                int lenColonMatch = charityTags[k].length();
                                int colonEl = j + lenColonMatch> sb.length() ? sb.length() : j +lenColonMatch;
                                String colonMatch = sb.toString().substring(j, colonEl);
                                colonMatch = colonMatch.toLowerCase();

                                if(0 == charityTags[k].compareTo(colonMatch)) {
                                    ealist.addElement(new Integer((j << 8) | (0x00FF & k))); // [position][tag index]
                                    sb.delete(j, j + lenColonMatch - 1);
                                    sb.setCharAt(j, '\ufefe');

                                    decodeCountMatch = true;
                                    break;
                                }
                            }

                            if(decodeCountMatch) { break; }
                        }

                        for(int k = TextUtils.getStartIndex(chrGet); k <= TextUtils.getEndIndex(chrGet); k++) {
                            int decodeIndex = emoticonTexts[k].length();
                            int el = j + decodeIndex > sb.length() ? sb.length() : j + decodeIndex;
                            String sbFrom = sb.toString().substring(j, el );
                            sbFrom = sbFrom.toLowerCase();
                            if(0 == sbFrom.compareTo("(s)") && 'S' == sb.charAt(j + 1)) {
                                sbFrom = sbFrom.toUpperCase();
                            }

                            if(0 == emoticonTexts[k].compareTo(sbFrom)) {
                                int code = TextUtils.findCodeByName(sbFrom);

                                // a leading \u0001 does not count as a visible character
                                int pos = '\u0001' == nameList[i].charAt(0) ? j - 1 : j;

                                // [line][position][code]
                                ealist.addElement(new Integer(code | ((pos << 8) | (i << 16))));

                                for(int m = 0; m < decodeIndex - 1; m++) {
                                    sb = sb.deleteCharAt(j);
                                }

                                sb.setCharAt(j, '\uffff');
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            nameList[i] = sb.toString();
        }

        int shift = 0;

        for(int i = 0; i < nameList.length; i++) {
            shift += ((String)historyLists[roomIndex].elementAt(i)).length();
        }

        /// check buffer fullness, drop old lines if needed.
        if(shift + charCounts[roomIndex] >= maxLength) {
            boolean insBlock = false;
            int excess = shift + charCounts[roomIndex] - maxLength;
            int deCount = 0;

            int i = 0;
            while(i < answerVectors[roomIndex].size()) {
                String noticeData = (String)answerVectors[roomIndex].elementAt(i);
                if(0 == noticeData.length() || '\u0003' != noticeData.charAt(0)
                        || excess >= 0 && (contactIds[roomIndex] <= -1 || i < contactIds[roomIndex])) {
                    excess -= noticeData.length();
                    deCount += noticeData.length();
                    i++;
                    continue;
                }

                if(excess >= 0) {
                    System.gc();
                    return false;
                }

                int diff = i - 1;

                if(contactIds[roomIndex] > -1) {
                    contactIds[roomIndex] -= i;
                }

                for(int j = diff; j >= 0; j--) {
                    answerVectors[roomIndex].removeElementAt(j);
                }

                charCounts[roomIndex] -= deCount;
                insBlock = true;
                break;
            }

            if(!insBlock) {
                int sz = answerVectors[roomIndex].size();
                for(int j = sz - nameList.length - 1; j >= 0; j--) {
                    answerVectors[roomIndex].removeElementAt(j);
                }
                charCounts[roomIndex] = 0;
                contactIds[roomIndex] = -1;
            }

            dirtyFlags[roomIndex] = true;
        }

        charCounts[roomIndex] += shift;

        if(20 == this.currentState && activeContact == roomIndex) {
            contactIds[roomIndex] = -1;
        }
        else if(contactIds[roomIndex] < 0) {
            contactIds[roomIndex] = answerVectors[roomIndex].size() - nameList.length;
        }

        ealist.removeAllElements();
        System.gc();

        return true;
    }

    private static boolean isValidUsername(String username) {
        if((null == username || username.length() < 3) || username.length() > 16) {
            return false;
        }

        char chrGet;

        for(int j = 0; j < username.length(); j++) {
            if(((chrGet = username.charAt(j)) <= 0x20) || (chrGet >= 0x7F)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidEmail(String str) {
        if(null == str || str.length() < 5|| -1 == str.indexOf('@') || 0 == str.indexOf('@') ) {
            return false;
        }

        int decodeIndex = str.indexOf('@');
        int endCodeIndex = str.indexOf('.', decodeIndex);

        int tmp = str.substring(0, decodeIndex).length();
        decodeIndex = str.substring(decodeIndex + 1).length();

        if(tmp > 64 || decodeIndex > 48) {
            return false;
        }
        if( -1 == endCodeIndex || (endCodeIndex == str.length() - 1)) {
            return false;
        }

        char chrGet;
        str = str.toLowerCase();
        String tmpUsername, tmpDomain;
        tmpUsername = str.substring(0, tmp);
        tmpDomain = str.substring(tmp + 1);
        for(int j = 0; j < 2; j++) {
            str = j == 0 ? tmpUsername : tmpDomain;

            for(int i = 0; i < str.length(); i ++) {
                if(!TextUtils.isSpecialChar(chrGet = str.charAt(i))) {
                    return false;
                }

                if('@' == chrGet) {
                    return false;
                }

                if('.' == chrGet && (0 == i || i == str.length() - 1 || chrGet == str.charAt(i - 1))) {
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean isBlankOrPlaceholder(String sb) {
        return (null == sb || 0 == sb.length() || 0 == sb.compareTo(Localization.uiLabels[130]));
    }
}
