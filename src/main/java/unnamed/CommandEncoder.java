/*
 * Builds one outgoing request per instance and turns it into a framed, usually encrypted binary
 * packet. A static factory sets the mode, type code and the fields that mode needs, then encode()
 * writes a token document: writeHeader writes the common prologue, a switch on mode writes the
 * body, and two closing tags finish it. buildPacket then wraps the payload with padding, optional
 * encryption, key and sequence fields and an outer length-prefixed frame. The counters, both keys
 * and the cached cipher are static and shared by every instance. encode() reads the counters but
 * never changes them; incrementCounters advances them, and resetState and the setters reset or
 * replace them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class CommandEncoder
{
    /**
     * Prefix that buildPacket writes before an unencrypted body; headerBlock takes its place
     * before an encrypted body.
     */
    private final static byte[] headerPlain;
    private final static byte[] headerBlock;
    /**
     * Ready-made payload that mode 0 sends as-is instead of a written document.
     */
    private final static byte[] defaultHeader;
    /**
     * Created fresh in writeHeader and dropped at the end of encode, so each encode builds its own
     * document.
     */
    private WbxmlWriter writer;
    /**
     * Chooses the body branch in encode and, in buildPacket, whether to encrypt and which key and
     * sequence fields to add. Each factory sets it; a value with no case in encode's switch makes
     * encode return null.
     */
    private byte mode;
    /**
     * Reused in turn for the document and then for each packet stage; buildPacket resets it
     * between stages.
     */
    private ByteArrayOutputStream buffer;
    private byte[] payload;
    /**
     * Left out of the header when it equals noValue (-1).
     */
    private int targetId;
    private int itemId;
    /**
     * 0 means the header has no tag-57 action block; ofItemUpdate and ofItemLink set it to 11
     * together with index.
     */
    private int actionType;
    private int index;
    private static byte[] publicKey;
    private static byte[] privateKey;
    /**
     * UTF-8 text for mode 11, checked by ofPayload to be 1 to 1800 bytes long.
     */
    private byte[] encodedText;
    /**
     * When null, the header leaves out tag 6; when empty, as ofItemDiff and ofQuery set it, tag 6
     * is written as an empty element.
     */
    private String valueText;
    private String query;
    /**
     * Cached between packets: mode 2 creates it only when it is null, and buildPacket replaces it
     * with a new instance for each encrypted packet.
     */
    private static DataCipher cipher;
    private String contentText;
    private String accountName;
    private int rank;
    private int level;
    private boolean flagOn;
    private long startTime;
    private int typeCode;
    /**
     * Holds the requestCounter value that writeHeader wrote, or -1 if no header was written;
     * incrementCounters reads it.
     */
    private int currentId;
    private ItemGroup target;
    private Contact item;
    private Contact previousItem;
    private int[] indexes;
    private String label;
    private boolean fullSync;
    private boolean includeSession;
    /**
     * Goes into the sequence field of each packet whose mode is not 0; resetState sets it back to
     * 1.
     */
    private static int sessionCounter;
    /**
     * Goes into the header as the request id; resetState sets it back to 1.
     */
    private static int requestCounter;
    /**
     * Holds the low 8 bits of level after a mode 7 encode.
     */
    private byte flags;
    private MessageQueue listener;
    private int slot;
    private int noValue;

    public CommandEncoder() {
        super();
        this.startTime = 0L;
        this.typeCode = -1;
        this.currentId = -1;
        // noValue must be set before targetId and index copy it; assigned after them, both would
        // keep the int default 0 and writeHeader would write a target id of 0.
        this.noValue = -1;
        this.currentId = -1;
        this.targetId = this.noValue;
        this.actionType = 0;
        this.index = this.noValue;
        this.valueText = null;
    }
    
    /**
     * Writes the prologue shared by every mode except 0. It opens tags 5, 46 and 63; writes the
     * account name (mode 2 only), the request id and the optional valueText; closes 63; adds the
     * target id when a target is set; then writes tag 14 with the type code, the optional target
     * id and the optional action block, and closes 14 and 46. Tags 5 and 39 are left open for the
     * mode body, and encode closes them. Any exception gives false.
     */
    private boolean writeHeader() {
        this.buffer = new ByteArrayOutputStream();
        try {
            (this.writer = TokenTables.createParser()).setOutput(this.buffer);
            this.writer.startTag(0, 5);
            this.writer.startTag(0, 46);
            this.writer.startTag(0, 63);
            if (this.mode == 2) {
                this.writer.startTag(0, 7);
                this.writer.writeIntString(this.accountName);
                this.writer.endTag();
            }
            this.writer.startTag(0, 8);
            // currentId is set to the id that was actually written, and incrementCounters later
            // uses it to tell whether a request id went out.
            this.writer.writeStringValue(String.valueOf(this.currentId = CommandEncoder.requestCounter));
            this.writer.endTag();
            if (this.valueText != null) {
                this.writer.startTag(0, 6);
                // An empty string gives an empty tag-6 element, and null gives no element at all
                // (checked above).
                if (this.valueText.length() > 0) {
                    this.writer.writeTokenRef(this.valueText, true);
                }
                this.writer.endTag();
            }
            this.writer.endTag();
            if (this.target != null) {
                this.writer.startTag(0, 11);
                this.writer.writeStringValue(String.valueOf(this.target.id));
                this.writer.endTag();
            }
            this.writer.startTag(0, 14);
            this.writer.addTag(0, this.typeCode, null);
            this.writer.addTag(0, 15, null);
            // For example, ofItemSelect(-1, item) leaves the target id element out, but
            // ofItemSelect(0, item) writes 0.
            if (this.targetId != this.noValue) {
                this.writer.writeIntValue(0, 6, this.targetId);
            }
            if (this.actionType != 0) {
                this.writer.startTag(0, 57);
                this.writer.addTag(0, this.actionType, null);
                // index is written inside the action block. Both factories that set actionType
                // also reject index -1.
                this.writer.writeIntValue(0, 6, this.index);
                this.writer.endTag();
            }
            this.writer.endTag();
            this.writer.endTag();
            this.writer.startTag(0, 39);
        }
        catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    // Wraps the payload: optional padding and encryption, then the key/sequence block and the length-prefixed frame.
    private byte[] buildPacket() {
        final byte[] payload = this.payload;
        boolean encrypt = true;
        // Modes 0 and 1 go out in plain form; every other mode is encrypted.
        if (this.mode == 1 || this.mode == 0) {
            encrypt = false;
        }
        final int headerLength = 3;
        // The counter is read once, so the encryption index and the sequence field below hold the
        // same value.
        final int sequence = CommandEncoder.sessionCounter;
        this.buffer = new ByteArrayOutputStream();
        // Padding makes payload plus the 3 body header bytes a multiple of 8. For example, a
        // 20-byte payload gives 23 % 8 = 7 and padding 1, while a 5-byte payload gives 8 % 8 = 0
        // and padding (8 - 0) % 8 = 0.
        int padding = (8 - (payload.length + headerLength) % 8) % 8;
        if (!encrypt) {
            padding = 0;
        }
        // The body starts with the padding count and two fixed bytes, then the payload.
        this.buffer.write(padding);
        this.buffer.write(38);
        this.buffer.write(1);
        this.buffer.write(payload, 0, payload.length);
        byte[] body = this.buffer.toByteArray();
        if (encrypt) {
            try {
                // A new cipher is built from privateKey for every encrypted packet, so a key set
                // through setPrivateKey applies from the next packet on. If this throws, no
                // packet is built and null is returned.
                body = (CommandEncoder.cipher = new DataCipher(CommandEncoder.privateKey)).encryptWithIndex(sequence, body);
            }
            catch (Exception ex) {
                return null;
            }
        }
        // Safe to reset because toByteArray above returned a separate array.
        this.buffer.reset();
        if (encrypt) {
            this.buffer.write(CommandEncoder.headerBlock, 0, CommandEncoder.headerBlock.length);
        }
        else {
            this.buffer.write(CommandEncoder.headerPlain, 0, CommandEncoder.headerPlain.length);
        }
        this.buffer.write(body, 0, body.length);
        final byte[] block = this.buffer.toByteArray();
        this.buffer.reset();
        // Frame fields after the 242 marker: a public key block for every mode except 1, then a
        // sequence block for every mode except 0, then a 0 terminator. Mode 0 gets the key but no
        // sequence, mode 1 gets the sequence but no key, and other modes get both.
        this.buffer.write(242);
        if (this.mode != 1) {
            // A missing public key makes every mode except 1 yield no packet.
            if (CommandEncoder.publicKey == null) {
                return null;
            }
            this.buffer.write(1);
            // The key length takes a single byte, because write(int) keeps only the low 8 bits.
            this.buffer.write(CommandEncoder.publicKey.length);
            try {
                this.buffer.write(CommandEncoder.publicKey);
            }
            catch (IOException ignored) {}
        }
        if (this.mode != 0) {
            this.buffer.write(4);
            this.buffer.write(2);
            // Only the low 16 bits of the counter go out. For example, 300 is written as 0x2C,
            // 0x01.
            this.buffer.write(toLittleEndian(sequence, 2), 0, 2);
        }
        this.buffer.write(0);
        this.buffer.write(block, 0, block.length);
        final byte[] frame = this.buffer.toByteArray();
        this.buffer.reset();
        this.buffer.write(241);
        this.buffer.write(2);
        this.buffer.write(4);
        // The 8 counts the outer header itself (marker, two fixed bytes, four length bytes and a
        // zero byte), so the value equals the whole packet size. For example, a 100-byte frame
        // gives 108, written as 6C 00 00 00.
        this.buffer.write(toLittleEndian(8 + frame.length, 4), 0, 4);
        this.buffer.write(0);
        this.buffer.write(frame, 0, frame.length);
        return this.buffer.toByteArray();
    }
    
    /**
     * The only factory for mode 2, the one mode that writes the account name in the header and
     * encrypted content in the body. When fullSync is false, the body gains an extra tag 48.
     */
    protected static final CommandEncoder ofCredentials(final String accountName, final String contentText, final boolean fullSync) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 2;
        commandEncoder.typeCode = 8;
        commandEncoder.accountName = accountName;
        commandEncoder.contentText = contentText;
        commandEncoder.fullSync = fullSync;
        commandEncoder.includeSession = false;
        return commandEncoder;
    }
    
    /**
     * Writes tag 13 holding an empty tag 18; modes 5, -2 and 14 use it as their whole body.
     */
    private void writeFooter() {
        this.writer.startTag(0, 13);
        this.writer.startTag(0, 18);
        this.writer.endTag();
        this.writer.endTag();
    }
    
    /**
     * Reuses ofNested's settings (type code 12 and targetId) and changes only the mode. encode
     * treats -2 the same as 5.
     */
    protected static final CommandEncoder ofClose(final int targetId) {
        final CommandEncoder nested = ofNested(targetId);
        nested.mode = -2;
        return nested;
    }
    
    /**
     * Mode 3 writes tag 55 holding an empty tag 5 from table 4.
     */
    protected static final CommandEncoder ofBeginEntry() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 3;
        commandEncoder.typeCode = 10;
        return commandEncoder;
    }
    
    /**
     * Mode 0 skips the document and uses defaultHeader. Its packet is unencrypted and has no
     * sequence block, and incrementCounters leaves both counters unchanged for it, because
     * currentId stays -1.
     */
    protected static final CommandEncoder ofEndEntry() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 0;
        commandEncoder.typeCode = 10;
        return commandEncoder;
    }
    
    /**
     * Mode 1 is unencrypted and has no public key block. Its body comes from the static session
     * settings read in encode.
     */
    protected static final CommandEncoder ofSettings() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 1;
        commandEncoder.typeCode = 10;
        return commandEncoder;
    }
    
    /**
     * Returns null for a null target or a target whose id is -1, so any encoder it returns carries
     * a target id in its header.
     */
    protected static final CommandEncoder ofItemRef(final ItemGroup target) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 12;
        commandEncoder.typeCode = 13;
        if (target == null) {
            return null;
        }
        commandEncoder.target = target;
        if (target.id == -1) {
            return null;
        }
        return commandEncoder;
    }
    
    /**
     * Rejects a null item and index -1. The header value is the numeric id when it is known and
     * the item name otherwise, and the listener is kept for getCallback.
     */
    protected static final CommandEncoder ofItemUpdate(final Contact item, final int index, final MessageQueue listener) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 9;
        commandEncoder.typeCode = 13;
        if (item == null || index == -1) {
            return null;
        }
        commandEncoder.item = item;
        commandEncoder.actionType = 11;
        commandEncoder.index = index;
        if (item.id != -1) {
            commandEncoder.valueText = String.valueOf(item.id);
        }
        else {
            commandEncoder.valueText = item.name;
        }
        commandEncoder.listener = listener;
        return commandEncoder;
    }
    
    /**
     * Text is measured in UTF-8 bytes, not characters. A null result, 0 bytes or more than 1800
     * bytes gives null, so 1800 bytes pass and 1801 do not.
     */
    protected static final CommandEncoder ofPayload(final ItemGroup target, final int slot, final String text) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 11;
        commandEncoder.typeCode = 13;
        commandEncoder.slot = slot;
        if (target == null || target.id == -1) {
            return null;
        }
        commandEncoder.encodedText = AppUtil.getUtf8Bytes(text);
        if (commandEncoder.encodedText == null || commandEncoder.encodedText.length == 0 || commandEncoder.encodedText.length > 1800) {
            return null;
        }
        commandEncoder.target = target;
        return commandEncoder;
    }
    
    /**
     * Unlike ofItemRef, target is not checked here; a null target just leaves the target id out of
     * the header.
     */
    protected static final CommandEncoder ofItemLink(final ItemGroup target, final Contact item, final int index) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 10;
        commandEncoder.typeCode = 13;
        if (item == null || index == -1) {
            return null;
        }
        if (item.id == -1) {
            return null;
        }
        commandEncoder.item = item;
        commandEncoder.target = target;
        commandEncoder.actionType = 11;
        commandEncoder.index = index;
        if (item.id != -1) {
            commandEncoder.valueText = String.valueOf(item.id);
        }
        else {
            commandEncoder.valueText = item.name;
        }
        return commandEncoder;
    }
    
    /**
     * A rank of -1 leaves the rank element out. level is written as a tag code and also kept in
     * flags.
     */
    protected static final CommandEncoder ofFlag(final int rank, final int level, final boolean flagOn) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 7;
        commandEncoder.typeCode = 13;
        commandEncoder.rank = rank;
        commandEncoder.level = level;
        commandEncoder.flagOn = flagOn;
        return commandEncoder;
    }
    
    /**
     * Mode 8 writes the same body as mode 13: a close block without the extra tag.
     */
    protected static final CommandEncoder ofSeparator() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 8;
        commandEncoder.typeCode = 13;
        return commandEncoder;
    }
    
    /**
     * item is not checked here. In mode 17, encode reads item.id, so a null item ends in the catch
     * there and encode returns null.
     */
    protected static final CommandEncoder ofItemSelect(final int targetId, final Contact item) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 17;
        commandEncoder.typeCode = 11;
        commandEncoder.targetId = targetId;
        commandEncoder.item = item;
        return commandEncoder;
    }
    
    /**
     * label is always written; the indexes element is added only when the array is non-null and
     * non-empty.
     */
    protected static final CommandEncoder ofIndexed(final int targetId, final String label, final int[] indexes) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 18;
        commandEncoder.typeCode = 11;
        commandEncoder.targetId = targetId;
        commandEncoder.label = label;
        commandEncoder.indexes = indexes;
        return commandEncoder;
    }
    
    /**
     * Rejects a missing item or id -1. previousItem is compared field by field in encode, so a
     * null previousItem also makes encode return null.
     */
    protected static final CommandEncoder ofItemDiff(final int targetId, final Contact item, final Contact previousItem) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 15;
        commandEncoder.typeCode = 11;
        commandEncoder.targetId = targetId;
        if (item == null || item.id == -1) {
            return null;
        }
        commandEncoder.valueText = "";
        commandEncoder.item = item;
        commandEncoder.previousItem = previousItem;
        return commandEncoder;
    }
    
    protected static final CommandEncoder ofEnd() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 13;
        commandEncoder.typeCode = 11;
        return commandEncoder;
    }
    
    /**
     * Mode 14 writes the same footer body as modes 5 and -2, but with type code 11.
     */
    protected static final CommandEncoder ofClosing(final int targetId) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 14;
        commandEncoder.typeCode = 11;
        commandEncoder.targetId = targetId;
        return commandEncoder;
    }
    
    protected static final CommandEncoder ofNested(final int targetId) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 5;
        commandEncoder.typeCode = 12;
        commandEncoder.targetId = targetId;
        return commandEncoder;
    }
    
    /**
     * The query goes into the body as UTF-8 bytes, and itemId is built into the path string of tag
     * 22.
     */
    protected static final CommandEncoder ofQuery(final int targetId, final int itemId, final String query) {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 6;
        commandEncoder.typeCode = 12;
        commandEncoder.targetId = targetId;
        commandEncoder.itemId = itemId;
        commandEncoder.query = query;
        commandEncoder.valueText = "";
        return commandEncoder;
    }
    
    /**
     * Mode 4 writes the close block with the extra table-1 tag 35.
     */
    protected static final CommandEncoder ofTerminator() {
        final CommandEncoder commandEncoder = new CommandEncoder();
        commandEncoder.mode = 4;
        commandEncoder.typeCode = 12;
        return commandEncoder;
    }
    
    /**
     * Writes tag 13 holding tag 17, and adds tag 35 from table 1 inside tag 17 when extended is
     * true.
     */
    private void writeClose(final boolean extended) {
        this.writer.startTag(0, 13);
        this.writer.startTag(0, 17);
        if (extended) {
            this.writer.addTag(1, 35, null);
        }
        this.writer.endTag();
        this.writer.endTag();
    }
    
    protected final String getLabel() {
        return this.label;
    }
    
    protected final byte getFlags() {
        return this.flags;
    }
    
    protected final String getQuery() {
        return this.query;
    }
    
    protected static int getRequestCounter() {
        return CommandEncoder.requestCounter;
    }
    
    protected static int getSessionCounter() {
        return CommandEncoder.sessionCounter;
    }
    
    protected final byte getMode() {
        return this.mode;
    }
    
    protected final int[] getIndexes() {
        return this.indexes;
    }
    
    protected final ItemGroup getTarget() {
        return this.target;
    }
    
    protected final Contact getItem() {
        return this.item;
    }
    
    /**
     * 0 until markStartTime is called.
     */
    public final long getStartTime() {
        return this.startTime;
    }
    
    protected final MessageQueue getCallback() {
        return this.listener;
    }
    
    protected static final byte[] getSessionKey() {
        return CommandEncoder.publicKey;
    }
    
    protected static final byte[] getPrivateKey() {
        return CommandEncoder.privateKey;
    }
    
    /**
     * -1 until writeHeader has run for this instance; mode 0 never runs it.
     */
    protected final int getCurrentId() {
        return this.currentId;
    }
    
    /**
     * Called after a request has been sent. For example, after a mode 1 encode with both counters
     * at 1, they become 2 and 2; after a mode 0 encode they stay at 1 and 1.
     */
    protected final void incrementCounters() {
        if (this.mode != 0) {
            ++CommandEncoder.sessionCounter;
        }
        if (this.currentId != -1) {
            ++CommandEncoder.requestCounter;
        }
    }
    
    /**
     * Writes the lowest byte first and drops any bits beyond length. For example, 0x0102 with
     * length 2 gives {0x02, 0x01}. The signed shift fills with 1s for negative values.
     */
    private static byte[] toLittleEndian(final int value, final int length) {
        final byte[] bytes = new byte[length];
        int i = 0;
        int remaining = value;
        while (i < length) {
            bytes[i] = (byte)remaining;
            remaining >>= 8;
            ++i;
        }
        return bytes;
    }
    
    /**
     * Also clears the cached cipher, so the next mode 2 encode builds a new one from whatever
     * private key is set by then.
     */
    protected static final void resetState() {
        CommandEncoder.sessionCounter = 1;
        CommandEncoder.requestCounter = 1;
        CommandEncoder.privateKey = null;
        CommandEncoder.publicKey = null;
        CommandEncoder.cipher = null;
    }
    
    protected static void setRequestCounter(final int requestCounter) {
        CommandEncoder.requestCounter = requestCounter;
    }
    
    protected static void setSessionCounter(final int sessionCounter) {
        CommandEncoder.sessionCounter = sessionCounter;
    }
    
    public final void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }
    
    protected static void setSessionKey(final byte[] publicKey) {
        CommandEncoder.publicKey = publicKey;
    }
    
    /**
     * Does not touch the cached cipher, so a mode 2 body built before the next encrypted
     * buildPacket still uses the old cipher.
     */
    protected static final void setPrivateKey(final byte[] privateKey) {
        CommandEncoder.privateKey = privateKey;
    }
    
    /**
     * Returns the finished packet, or null when the header fails, the mode is unknown, a needed
     * field or key is missing, or any step throws.
     */
    protected final byte[] encode() {
        byte[] packet;
        try {
            if (this.mode == 0) {
                this.payload = CommandEncoder.defaultHeader;
            }
            else {
                if (!this.writeHeader()) {
                    return null;
                }
                // Every case writes only its body; the two endTag calls after the switch close the
                // tags that writeHeader left open.
                switch (this.mode) {
                    default: {
                        return null;
                    }
                    case 15: {
                        this.writer.startTag(0, 23);
                        this.writer.addIntAttr(1, 17, 950, this.item.id);
                        this.writer.startTag(1, 7);
                        // Only the properties that differ from previousItem are written. Each one
                        // writes one of two codes, picked by the new value.
                        if (this.item.hasPresenceUpdates() != this.previousItem.hasPresenceUpdates()) {
                            int blockedTag;
                            if (this.item.hasPresenceUpdates()) {
                                blockedTag = 7;
                            }
                            else {
                                blockedTag = 8;
                            }
                            this.writer.addTag(1, blockedTag, null);
                        }
                        if (this.item.hasPropertyUpdates() != this.previousItem.hasPropertyUpdates()) {
                            int enabledTag;
                            if (this.item.hasPropertyUpdates()) {
                                enabledTag = 33;
                            }
                            else {
                                enabledTag = 34;
                            }
                            this.writer.addTag(1, enabledTag, null);
                        }
                        if (this.item.isAllowed() != this.previousItem.isAllowed()) {
                            this.writer.startTag(1, 10);
                            int favoriteValue;
                            if (this.item.isAllowed()) {
                                favoriteValue = 1;
                            }
                            else {
                                favoriteValue = 2;
                            }
                            // Written as an extension value of 1 or 2 rather than as a tag.
                            this.writer.writeExtension(favoriteValue);
                            this.writer.endTag();
                        }
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 18: {
                        this.writer.startTag(0, 15);
                        this.writer.addTag(0, 22, null);
                        this.writer.startTag(1, 7);
                        this.writer.startTag(1, 5);
                        this.writer.writeIntString(this.label);
                        this.writer.endTag();
                        if (this.indexes != null && this.indexes.length > 0) {
                            this.writer.startTag(1, 9);
                            this.writer.writeIntArray(this.indexes);
                            this.writer.endTag();
                        }
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 7: {
                        this.writer.startTag(2, 7);
                        if (this.rank != -1) {
                            this.writer.startTag(2, 17);
                            this.writer.writeStringValue(String.valueOf(this.rank));
                            this.writer.endTag();
                        }
                        this.writer.startTag(2, 22);
                        // The cast keeps the low 8 bits; for example, level 300 is stored as 44.
                        this.flags = (byte)this.level;
                        this.writer.addTag(2, this.level, null);
                        int flagTag;
                        if (this.flagOn) {
                            flagTag = 33;
                        }
                        else {
                            flagTag = 34;
                        }
                        this.writer.addTag(2, flagTag, null);
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 11: {
                        this.writer.startTag(2, 14);
                        this.writer.startTag(2, 21);
                        this.writer.writeOpaque(this.slot, this.encodedText);
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 10: {
                        this.writer.startTag(2, 12);
                        this.writer.endTag();
                        break;
                    }
                    case 6: {
                        this.writer.startTag(0, 23);
                        this.writer.addTag(0, 22, "myprofile/*[@id=" + String.valueOf(this.itemId) + "]");
                        this.writer.startTag(1, 16);
                        this.writer.startTag(1, 6);
                        // getBytes with a charset name declares a checked exception; that, and a
                        // null query, end in the catch below.
                        this.writer.writeOpaque(65001, this.query.getBytes("UTF-8"));
                        this.writer.endTag();
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 5:
                    case -2: {
                        this.writeFooter();
                        break;
                    }
                    case 4: {
                        this.writeClose(true);
                        break;
                    }
                    case 3: {
                        this.writer.startTag(0, 55);
                        this.writer.startTag(4, 5);
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 2: {
                        this.writer.startTag(0, 35);
                        this.writer.startTag(0, 37);
                        // Uses the cached cipher when one exists, so the content is encrypted
                        // under the key in use when the cipher was built, and without the sequence
                        // index that buildPacket uses.
                        if (CommandEncoder.cipher == null) {
                            CommandEncoder.cipher = new DataCipher(CommandEncoder.privateKey);
                        }
                        // getBytes() without a charset uses the platform default encoding.
                        final byte[] encrypted = CommandEncoder.cipher.encrypt(this.contentText.getBytes());
                        this.writer.writeBytes(encrypted);
                        this.writer.endTag();
                        this.writer.startTag(0, 42);
                        if (!this.fullSync) {
                            this.writer.addTag(0, 48, null);
                        }
                        this.writer.addTag(0, 46, null);
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 8:
                    case 13: {
                        this.writeClose(false);
                        break;
                    }
                    case 1: {
                        this.writer.startTag(0, 33);
                        this.writer.addTag(0, 33, null);
                        this.writer.startTag(4, 5);
                        this.writer.startTag(4, 7);
                        this.writer.writeStringValue(String.valueOf(MsnSession.langId));
                        this.writer.endTag();
                        // The second tag-7 element is written only when codePage differs from
                        // 65001.
                        if (MsnSession.codePage != 65001) {
                            this.writer.startTag(4, 7);
                            this.writer.writeStringValue(String.valueOf(MsnSession.codePage));
                            this.writer.endTag();
                        }
                        this.writer.startTag(4, 9);
                        this.writer.writeIntString(MsnSession.gatewayId);
                        this.writer.endTag();
                        this.writer.startTag(4, 10);
                        this.writer.writeStringValue(String.valueOf(MsnSession.clientId));
                        this.writer.endTag();
                        this.writer.startTag(4, 15);
                        this.writer.writeStringValue(String.valueOf(MsnSession.maxPacketSize));
                        this.writer.endTag();
                        this.writer.startTag(4, 13);
                        this.writer.writeStringValue(MsnSession.productId);
                        this.writer.endTag();
                        this.writer.startTag(1, 27);
                        this.writer.startTag(1, 24);
                        this.writer.writeStringValue(String.valueOf(MsnSession.maxContacts));
                        this.writer.endTag();
                        this.writer.startTag(1, 25);
                        this.writer.writeStringValue(String.valueOf(MsnSession.retryLimit));
                        this.writer.endTag();
                        this.writer.endTag();
                        this.writer.startTag(1, 28);
                        this.writer.startTag(1, 26);
                        this.writer.writeStringValue("20");
                        this.writer.endTag();
                        this.writer.endTag();
                        this.writer.endTag();
                        this.writer.endTag();
                        break;
                    }
                    case 17: {
                        this.writer.startTag(0, 21);
                        this.writer.addTag(0, 22, "mycontacts/*[@id=" + String.valueOf(this.item.id) + "]");
                        this.writer.endTag();
                        break;
                    }
                    case 9: {
                        this.writer.startTag(2, 9);
                        this.writer.endTag();
                        break;
                    }
                    case 12: {
                        this.writer.startTag(2, 16);
                        this.writer.endTag();
                        break;
                    }
                    case 14: {
                        this.writeFooter();
                        break;
                    }
                }
                // Closes tags 39 and 5, which writeHeader left open.
                this.writer.endTag();
                this.writer.endTag();
                this.writer.flush();
                // The writer and buffer are dropped here; buildPacket creates its own buffer.
                this.payload = this.buffer.toByteArray();
                this.buffer.close();
                this.buffer = null;
                this.writer = null;
            }
            if (this.payload == null) {
                return null;
            }
            packet = this.buildPacket();
        }
        catch (Exception ex) {
            // Any exception, including a NullPointerException from a field its mode needed, ends
            // as a null packet.
            packet = null;
        }
        return packet;
    }
    
    static {
        // Set once when the class loads and shared by every instance.
        headerPlain = new byte[] { -13, 2, 1, 0, 0 };
        headerBlock = new byte[] { -13, 2, 1, 1, 0 };
        defaultHeader = new byte[] { 69, 110, -114, 10, 51, 1, 1, 39, 1 };
        // The keys start out null, so buildPacket returns null for every mode except 1 until
        // setSessionKey is called.
        CommandEncoder.privateKey = null;
        CommandEncoder.publicKey = null;
    }
}
