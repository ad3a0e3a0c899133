/*
 * Reads a binary tokenized XML stream one token per nextToken call. Single bytes select code-page
 * switches, tag starts with optional attributes, tag ends, entities, inline strings, string-table
 * references and extension or opaque values. Tag and attribute strings come from per-page tables
 * registered with setTagTable and selected by switchCodePage. Open tags are tracked in a stack of
 * four slots per depth so that end tokens can restore the tag's values. setTagTable for page 0
 * must run before setInput, because setInput switches to page 0 and reads that page's entries.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class WbxmlParser
{
    /**
     * Attribute-value table of the current code page. resolveString looks attribute value codes up
     * here.
     */
    private String[] currentAttrs;
    public Attribute[] attributes;
    private int attrCount;
    /**
     * Table of the current code page that attribute names are resolved from.
     */
    private String[] currentTags;
    public int tokenCode;
    private int depth;
    private int tokenType;
    private int codePage = 0;
    private int tagTableOffset = 1;
    private int attrTableOffset = 2;
    public Object tokenValue;
    private String textValue;
    private String charset;
    /**
     * Four slots per open depth. Slots 1 and 2 are read back when that depth's end token is
     * produced.
     */
    private String[] stringTable = new String[16];
    private Hashtable stringCache = null;
    private String lastTag;
    private String currentValue;
    /**
     * Set when a start byte has bit 0x40 clear. The next nextToken call then produces an end token
     * at once without reading input.
     */
    private boolean hasContent;
    private int[] indexStack = new int[4];
    /**
     * -2 means no byte is buffered. Callers consume a peeked byte by setting this back to -2,
     * because readByte reads the stream directly.
     */
    private int lookahead = -2;
    /**
     * Three entries per code page, with the tag table at page*3+1 and the attribute table at
     * page*3+2.
     */
    private Vector codePages = new Vector();
    private InputStream input;

    public WbxmlParser()
    {
    }

    private static void throwParseError(String str) throws IOException
    {
        throw new IOException(str);
    }

    public final int getAttributeCount()
    {
        return this.attrCount;
    }

    public final int getTokenType()
    {
        return this.tokenType;
    }

    public final int getIntValue()
    {
        return Integer.parseInt(this.currentValue);
    }

    public final String getText()
    {
        return this.textValue;
    }

    /**
     * Collects consecutive text and entity tokens into one text token (type 4) whose textValue is
     * their concatenation. Start (2), end (3) and end-of-input (1) are returned as they are, and
     * an extension token returns 64 when it is the first token read in the call. The returned type
     * is the smallest code seen, capped at 4.
     */
    public final int nextToken()
            throws IOException
    {
        int tokenType = 9999;
        while (true)
        {
            String textValue = this.textValue;
            // The depth drops one call after an end token, so that the end token itself could
            // still read its own slots.
            if (this.tokenType == 3)
                this.depth -= 1;
            if (!this.hasContent)
            {
                this.textValue = null;
                this.lastTag = null;
                this.currentValue = null;
                int b;
                // Any number of leading zero bytes are each followed by a code-page number that is
                // applied before the token byte.
                for (b = this.peekByte(); b == 0; b = this.peekByte())
                {
                    this.lookahead = -2;
                    this.switchCodePage(this.readByte());
                }
                this.lookahead = -2;
                switch (b)
                {
                    case -1:
                        this.tokenType = 1;
                        break;
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    default:
                        this.tokenType = 2;
                        // The low six bits pick the tag. No table is passed, so the name becomes
                        // the decimal page*256 + code: on page 1, byte 0x47 gives "263".
                        this.currentValue = resolveString(null, b & 0x3F);
                        this.attrCount = 0;
                        this.attributes = new Attribute[5];
                        if ((b & 0x80) != 0)
                            readAttributes();
                        this.hasContent = ((b & 0x40) == 0);
                        int previousDepth = this.depth;
                        this.depth = (previousDepth + 1);
                        // Example: a tag opened at depth 0 fills slots 0–3 and sets depth to 1.
                        // Its end token reads (1−1)<<2 = 0, which is the same slots.
                        int i = previousDepth << 2;
                        this.stringTable = arrayResize(this.stringTable, i + 4);
                        this.stringTable[(i + 3)] = this.currentValue;
                        if (this.depth >= this.indexStack.length)
                        {
                            int[] i2 = new int[this.depth + 4];
                            System.arraycopy(this.indexStack, 0, i2, 0, this.indexStack.length);
                            this.indexStack = i2;
                        }
                        // A new level starts with a copy of its parent's index entry.
                        this.indexStack[this.depth] = this.indexStack[(this.depth - 1)];
                        this.stringTable[i] = "";
                        this.stringTable[(i + 1)] = this.lastTag;
                        this.stringTable[(i + 2)] = this.currentValue;
                        break;
                    case 1:
                        // depth is still the opened tag's level plus one here, so depth−1
                        // addresses the slots written when the tag opened.
                        i = this.depth - 1 << 2;
                        this.tokenType = 3;
                        this.lastTag = this.stringTable[(i + 1)];
                        this.currentValue = this.stringTable[(i + 2)];
                        break;
                    case 2:
                        this.tokenType = 6;
                        // The entity's code point becomes one-character text, and its number is
                        // kept as "#code".
                        char c = (char) readMultiByteInt();
                        this.textValue = ("" + c);
                        this.currentValue = ("#" + (int) c);
                        break;
                    case 3:
                        this.tokenType = 4;
                        this.textValue = readInlineString();
                        break;
                    case 64:
                    case 65:
                    case 66:
                    case 128:
                    case 129:
                    case 130:
                    case 192:
                    case 193:
                    case 194:
                    case 195:
                        readOpaque(b);
                        break;
                    case 67:
                        throw new RuntimeException("");
                    case 131:
                        this.tokenType = 4;
                        this.textValue = readStringTableRef();
                }
            } else
            {
                this.tokenType = 3;
                this.hasContent = false;
            }
            if (this.tokenType < tokenType)
                tokenType = this.tokenType;
            // An entity (6) keeps the loop reading so it can merge with the text around it.
            if (tokenType > 5)
            {
                if (tokenType == 64)
                    return this.tokenType;
                continue;
            }
            if (tokenType < 4)
                break;
            // Merge adjacent text tokens into one
            if (textValue != null)
                this.textValue = (this.textValue == null ? textValue : textValue + this.textValue);
            // Keeps merging only while the next byte begins another token of the kinds listed. Any
            // other byte ends the text token.
            switch (peekByte())
            {
                case 2:
                case 3:
                case 4:
                case 68:
                case 132:
                case 196:
                    continue;
                default:
                    break;
            }
            break;
        }
        this.tokenType = tokenType;
        if (this.tokenType > 4)
            this.tokenType = 4;
        return this.tokenType;
    }

    /**
     * Sets tokenType 64, records the byte in tokenCode and stores any payload in tokenValue: an
     * Integer, a string, a decoded byte run, or a raw byte array. Bytes it does not handle raise
     * an IOException.
     */
    private void readOpaque(int tag) throws IOException
    {
        this.tokenType = 64;
        this.tokenCode = tag;
        switch (tag)
        {
            case 128:
            case 129:
            case 130:
                this.tokenValue = new Integer(readMultiByteInt());
                break;
            case 193:
                // Two little-endian 16-bit values give the text type and then the byte length, and
                // both are passed to AppUtil.decodeString along with the bytes.
                int type = readLittleEndianShort(2);
                int length = readLittleEndianShort(2);
                byte[] buffer = new byte[length];
                this.input.read(buffer);
                this.tokenValue = AppUtil.decodeString(buffer, length, type);
                break;
            case 192:
                this.tokenValue = new Integer(readMultiByteInt());
                break;
            case 194:
                break;
            case 64:
            case 65:
            case 66:
                this.tokenValue = readInlineString();
                break;
            case 195:
                // A length-prefixed run of raw bytes. The bytes are read one at a time, so running
                // out of input throws.
                length = readMultiByteInt();
                if (length < 0)
                    throwParseError("");
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                for (int i = 0; i < length; i++)
                {
                    data.write(readByte());
                }
                this.tokenValue = data.toByteArray();
                break;
            default:
                throwParseError("");
        }
    }

    private int peekByte()
    {
        if (this.lookahead == -2)
            try
            {
                this.lookahead = this.input.read();
            } catch (Throwable re)
            {
            }
        return this.lookahead;
    }

    /**
     * Reads attributes until a byte of 1. Each name code is resolved in currentTags, and a name
     * containing '=' splits into a name and the first part of its value. Value parts are appended
     * until a byte that starts the next attribute or ends the list.
     */
    private void readAttributes() throws IOException
    {
        int n = readByte();
        StringBuffer value = null;
        int type = 0;
        while (n != 1)
        {
            for (; n == 0; n = readByte())
                switchCodePage(readByte());
            int attrCode = n;
            String label = resolveString(this.currentTags, n);
            int index = 0;
            String attrName = null;
            if ((index = label.indexOf('=')) == -1)
            {
                attrName = label;
                value = new StringBuffer();
            } else
            {
                value = new StringBuffer(label.substring(index + 1));
                attrName = label.substring(0, index);
                // type records how the last value part was obtained: 1 for table or literal text,
                // 2 for a number or inline string.
                type = 1;
            }
            n = readByte();
            while (n > 128 || n == 0 || n == 2 || n == 3 || n == 131 || (64 <= n) && (n <= 66) || (128 <= n) && (n <= 130))
            {
                switch (n)
                {
                    case 0:
                        switchCodePage(readByte());
                        break;
                    case 2:
                    case 128:
                        value.append(Integer.toString(readMultiByteInt()));
                        type = 2;
                        break;
                    case 3:
                        value.append(readInlineString());
                        type = 2;
                        break;
                    case 64:
                    case 65:
                    case 66:
                    case 129:
                    case 130:
                    case 192:
                    case 194:
                    case 195:
                        throw new RuntimeException("wap extension in attr not supported yet");
                    case 131:
                        value.append(readStringTableRef());
                        type = 1;
                        break;
                    case 193:
                        int textType = readLittleEndianShort(2);
                        int length = readLittleEndianShort(2);
                        byte[] buffer = new byte[length];
                        this.input.read(buffer);
                        value.append(AppUtil.decodeString(buffer, length, textType));
                        type = 1;
                        break;
                    default:
                        // Other value codes are looked up in the current attribute-value table,
                        // and an unknown code falls back to its numeric string.
                        value.append(resolveString(this.currentAttrs, n));
                        type = 1;
                }

                n = readByte();
            }

            this.attributes[this.attrCount] = new Attribute();
            this.attributes[this.attrCount].index = attrCode;
            this.attributes[this.attrCount].type = type;
            this.attributes[this.attrCount].label = attrName;
            this.attributes[this.attrCount].setValue(value.toString());
            // Grows the array by five spare slots once attrCount+1 exceeds its length.
            this.attributes = arrayResize(this.attributes, this.attrCount + 1);
            this.attrCount += 1;
        }
    }

    private int readByte()
            throws IOException
    {
        int b;
        if ((b = this.input.read()) == -1)
            throw new IOException("");
        return b;
    }

    /**
     * Reads two bytes, low byte first, whatever count is passed. Example: 0x34 0x12 gives 0x1234 =
     * 4660.
     */
    private int readLittleEndianShort(int count) throws IOException
    {
        int result = 0;
        for (int i = 0; i < 2; i++)
            result += (readByte() << (i << 3));
        return result;
    }

    /**
     * Seven bits per byte with the high bit set on every byte except the last. Example: 0x81 0x01
     * gives (1<<7)|1 = 129.
     */
    private int readMultiByteInt()
            throws IOException
    {
        int value = 0;
        int b;
        do
        {
            b = readByte();
            value = value << 7 | b & 0x7F;
        }
        while ((b & 0x80) != 0);
        return value;
    }

    /**
     * Reads up to a zero byte and decodes with charset, which setInput sets to UTF-8. Input ending
     * before the terminator throws.
     */
    private String readInlineString()
            throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int i;
        while ((i = this.input.read()) != 0)
        {
            if (i == -1)
                throw new IOException("Unexpected EOF");
            buffer.write(i);
        }
        String result = new String(buffer.toByteArray(), this.charset);
        buffer.close();
        return result;
    }

    private String readStringTableRef()
            throws IOException
    {
        // The cache is created on the first reference and keyed by offset, so later references to
        // the same offset return the stored string.
        int position = readMultiByteInt();
        if (this.stringCache == null)
            this.stringCache = new Hashtable();
        String result = (String) this.stringCache.get(new Integer(position));
        if (result == null)
        {
            int end = position;
            while ((end < ((byte[]) null).length) && (((byte[]) null)[end] != 0))
                end++;
            result = new String(null, position, end - position, this.charset);
            this.stringCache.put(new Integer(position), result);
        }
        return result;
    }

    /**
     * An index of -1, meaning low seven bits equal to 4, reads a string-table reference instead of
     * using a table. A missing table, an index out of range or a null entry yields the decimal
     * page*256 + (code & 0x7F).
     */
    private String resolveString(String[] table, int tagOrAttr)
            throws IOException
    {
        int idx = (tagOrAttr & 0x7F) - 5;
        if (idx == -1)
        {
            return readStringTableRef();
        }
        if (idx >= 0 && table != null && idx < table.length && table[idx] != null)
        {
            return table[idx];
        }
        return new StringBuffer().append("").append(codePage * 256 + (idx + 5)).toString();
    }

    /**
     * The page must already have entries in codePages, otherwise elementAt throws.
     */
    private void switchCodePage(int code)
    {
        this.codePage = code;
        int i = code * 3 + this.tagTableOffset;
        this.currentTags = (String[]) this.codePages.elementAt(i);
        i = code * 3 + this.attrTableOffset;
        this.currentAttrs = (String[]) this.codePages.elementAt(i);
    }

    /**
     * Pads codePages with nulls up to offset*3+3 entries so both of the page's slots exist, then
     * stores tbl in the tag slot.
     */
    public final void setTagTable(int offset, String[] tbl)
    {
        int size = this.codePages.size();
        int k = offset * 3 + 2;
        while (size < k + 1)
        {
            size++;
            this.codePages.addElement(null);
        }
        this.codePages.setElementAt(tbl, offset * 3 + this.tagTableOffset);
    }

    public final void setInput(InputStream reader) throws IOException
    {
        this.input = reader;
        this.tokenType = 0;
        this.charset = "UTF-8";
        switchCodePage(0);
    }

    /**
     * Returns the same array when it is already large enough, and otherwise a copy with 16 spare
     * slots beyond newSize.
     */
    private static String[] arrayResize(String[] array, int newSize)
    {
        if (array.length >= newSize)
        {
            return array;
        }
        String[] newArray = new String[newSize + 16];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    private static Attribute[] arrayResize(Attribute[] array, int newSize)
    {
        if (array.length >= newSize)
        {
            return array;
        }
        Attribute[] newArray = new Attribute[newSize + 5];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }
}
