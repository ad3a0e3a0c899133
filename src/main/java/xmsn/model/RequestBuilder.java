/*
 * Builds one binary request per instance. A static factory sets the type, a header tag code and
 * the fields that type needs. buildBytes writes a WBXML document made of a shared header and a
 * type-specific body. buildMessage then wraps it in nested frames, encrypting the inner block with
 * the session key for every type except 0 and 1. The sequence counter, the version and both keys
 * are static and shared by all instances: reset sets them up fresh, and incrementCounters advances
 * the counters after a build.
 */
package xmsn.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.wbxml.WbxmlTokens;
import app.wbxml.WbxmlWriter;
import app.messaging.CipherHelper;
import app.messaging.TextUtil;

public final class RequestBuilder {
   /**
    * Selects the body in buildBytes and the framing in buildMessage: types 0 and 1 go unencrypted,
    * type 1 omits the server key and type 0 omits the version.
    */
   private byte type;
   private int position;
   private long timestamp = 0L;
   /**
    * Two inner-frame prefixes that differ only in their fourth byte; buildMessage writes the
    * second one when the block was encrypted.
    */
   private static final byte[] headerPrefix;
   private static final byte[] headerPrefixEncrypted;
   private static final byte[] plainHeader;
   /**
    * Written into header element 14 as a tag of its own; every factory sets it.
    */
   private int tagCode = -1;
   /**
    * Stays -1 until writeHeader copies the shared sequence into it; incrementCounters advances the
    * sequence only when it was set.
    */
   private int code = -1;
   /**
    * Sentinel that position is compared against; a position equal to it writes no position number.
    */
   private int unset = -1;
   private ByteArrayOutputStream buffer;
   private WbxmlWriter writer;
   private byte subtype;
   private Session session;
   private Buddy key;
   private byte[] payload;
   private int offset;
   private Contact item;
   /**
    * Null writes no element 6 in the header, an empty string writes an empty element, and other
    * text goes in as its value.
    */
   private String filter;
   private int groupIndex;
   /**
    * A non-zero value makes the header carry element 57 holding this tag and groupIndex.
    */
   private int groupId;
   private String login;
   private String password;
   private boolean enabled;
   private boolean includeAll;
   private String query;
   private int itemId;
   private String path;
   private int[] fields;
   private Contact other;
   private byte[] content;
   /**
    * Shared across instances; each header takes its current value and incrementCounters moves it
    * on.
    */
   private static int sequence;
   /**
    * Shared; it is passed to the cipher and also written into the frame.
    */
   private static int version;
   private static byte[] sessionKey;
   private static byte[] serverKey;
   /**
    * Rebuilt from sessionKey on each encrypting build, so a key set through setKey takes effect on
    * the next build.
    */
   private static CipherHelper encryptor;
   /**
    * Paging arguments for type 7; a startIndex of -1 leaves the start element out.
    */
   private int startIndex;
   private int count;
   private boolean descending;

   static {
      byte[] unusedHeader = new byte[]{69, 110, -88, 10, 1, 1, 39, 1};
      headerPrefix = new byte[]{-13, 2, 1, 0, 0};
      headerPrefixEncrypted = new byte[]{-13, 2, 1, 1, 0};
      // Used as the whole body of a type 0 request in place of a WBXML document.
      plainHeader = new byte[]{69, 110, -114, 10, 51, 1, 1, 39, 1};
      sessionKey = null;
      serverKey = null;
   }

   public RequestBuilder() {
      this.code = -1;
      this.position = this.unset;
      this.groupId = 0;
      this.groupIndex = this.unset;
      this.filter = null;
   }

   /**
    * Starts afresh: both counters go back to 1 and the keys and cipher are cleared, so until
    * setSecondKey is called, every type but 1 fails in buildMessage.
    */
   protected static final void reset() {
      version = 1;
      sequence = 1;
      sessionKey = null;
      serverKey = null;
      encryptor = null;
   }

   protected static final byte[] getKey2() {
      return sessionKey;
   }

   protected static final byte[] getSecondKey() {
      return serverKey;
   }

   protected static final void setKey(byte[] key) {
      sessionKey = key;
   }

   protected static void setSecondKey(byte[] key) {
      serverKey = key;
   }

   // little-endian encoding of the lowest length bytes of value
   private static byte[] intToBytes(int value, int length) {
      // Example: value 300 with length 2 gives {44, 1}; bytes above length are dropped.
      byte[] bytes = new byte[length];

      for(int i = 0; i < length; ++i) {
         bytes[i] = (byte)value;
         value >>= 8;
      }

      return bytes;
   }

   protected final int getSentSequence() {
      return this.code;
   }

   protected final byte getType() {
      return this.type;
   }

   /**
    * Creates a fresh buffer and writer and writes the header shared by every non-zero type. It
    * leaves elements 5 and 39 open; buildBytes writes the body inside them and closes both. Any
    * exception gives false, which makes buildBytes return null.
    */
   private boolean writeHeader() {
      this.buffer = new ByteArrayOutputStream();

      try {
         this.writer = WbxmlTokens.newWriter();
         this.writer.setOutput(this.buffer);
         this.writer.startElement(0, 5);
         this.writer.startElement(0, 46);
         this.writer.startElement(0, 63);
         if (this.type == 2) {
            this.writer.startElement(0, 7);
            this.writer.writeInt32(this.login);
            this.writer.endElement();
         }

         this.writer.startElement(0, 8);
         // The sequence is only read here; incrementCounters advances it, so building twice
         // without that call reuses the number.
         this.code = sequence;
         this.writer.writeNumber(String.valueOf(this.code));
         this.writer.endElement();
         if (this.filter != null) {
            this.writer.startElement(0, 6);
            if (this.filter.length() > 0) {
               this.writer.writeStringValue(this.filter, true);
            }

            this.writer.endElement();
         }

         this.writer.endElement();
         // Only requests tied to a session carry its type.
         if (this.session != null) {
            this.writer.startElement(0, 11);
            this.writer.writeNumber(String.valueOf(this.session.getType()));
            this.writer.endElement();
         }

         this.writer.startElement(0, 14);
         this.writer.addStringTag(0, this.tagCode, (String)null);
         this.writer.addStringTag(0, 15, (String)null);
         if (this.position != this.unset) {
            this.writer.addNumber(0, 6, this.position);
         }

         if (this.groupId != 0) {
            this.writer.startElement(0, 57);
            this.writer.addStringTag(0, this.groupId, (String)null);
            this.writer.addNumber(0, 6, this.groupIndex);
            this.writer.endElement();
         }

         this.writer.endElement();
         this.writer.endElement();
         this.writer.startElement(0, 39);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private byte[] buildMessage() {
      byte[] body = this.content;
      boolean encrypt = true;
      // Types 0 and 1 are framed in the clear; every other type is encrypted.
      if (this.type == 1 || this.type == 0) {
         encrypt = false;
      }

      // Snapshot of the shared version, used for both the cipher and the version field below so
      // the two agree.
      int currentVersion = version;
      this.buffer = new ByteArrayOutputStream();
      // padding so that the encrypted block fills whole 8-byte units
      int padding = 8 - (body.length + 3) % 8;
      // Example: a 10-byte body gives 8 - 13 % 8 = 3, while a 13-byte body gives 8, which the
      // modulo turns into 0. The 3 counts the three bytes written before the body.
      padding %= 8;
      if (!encrypt) {
         padding = 0;
      }

      // Only the padding count is written here, followed by two fixed bytes and then the body.
      this.buffer.write(padding);
      this.buffer.write(38);
      this.buffer.write(1);
      this.buffer.write(body, 0, body.length);
      byte[] block = this.buffer.toByteArray();
      if (encrypt) {
         try {
            encryptor = new CipherHelper(sessionKey);
            block = encryptor.encryptWithIv(currentVersion, block);
         } catch (Exception e) {
            // A cipher failure drops the whole request.
            return null;
         }
      }

      // The buffer is reused for each frame; the inner frame is the prefix plus the block,
      // encrypted or not.
      this.buffer.reset();
      if (encrypt) {
         this.buffer.write(headerPrefixEncrypted, 0, headerPrefixEncrypted.length);
      } else {
         this.buffer.write(headerPrefix, 0, headerPrefix.length);
      }

      this.buffer.write(block, 0, block.length);
      byte[] inner = this.buffer.toByteArray();
      this.buffer.reset();
      this.buffer.write(242);
      // Every type except 1 needs the server key, written as marker 1, a one-byte length and the
      // key bytes; without a key no message is built.
      if (this.type != 1) {
         if (serverKey == null) {
            return null;
         }
         this.buffer.write(1);
         this.buffer.write(serverKey.length);

         try {
            this.buffer.write(serverKey);
         } catch (IOException e) {
         }
      }

      // Every type except 0 carries the version as two little-endian bytes, for example version
      // 258 becomes {2, 1}.
      if (this.type != 0) {
         this.buffer.write(4);
         this.buffer.write(2);
         this.buffer.write(intToBytes(currentVersion, 2), 0, 2);
      }

      this.buffer.write(0);
      this.buffer.write(inner, 0, inner.length);
      byte[] outer = this.buffer.toByteArray();
      this.buffer.reset();
      this.buffer.write(241);
      this.buffer.write(2);
      this.buffer.write(4);
      // The outer frame has 8 bytes of its own before the payload, so the length field covers the
      // whole message; a 100-byte payload gives length 108.
      this.buffer.write(intToBytes(8 + outer.length, 4), 0, 4);
      this.buffer.write(0);
      this.buffer.write(outer, 0, outer.length);
      block = this.buffer.toByteArray();
      return block;
   }

   /**
    * Type 1 is sent without encryption or server key; its body comes from SessionManager settings.
    */
   protected static final RequestBuilder createSettingsRequest() {
      RequestBuilder request = new RequestBuilder();
      request.type = 1;
      request.tagCode = 10;
      return request;
   }

   /**
    * Type 2 puts the login in the header and encrypts the password on its own, inside a body that
    * is itself encrypted.
    */
   protected static final RequestBuilder createAuthRequest(String login, String password, boolean enabled, boolean includeAll) {
      RequestBuilder request = new RequestBuilder();
      request.type = 2;
      request.tagCode = 8;
      request.login = login;
      request.password = password;
      request.enabled = enabled;
      request.includeAll = includeAll;
      return request;
   }

   /**
    * count becomes both a tag code in the body and the subtype read back by getSubtype.
    */
   protected static final RequestBuilder createItemUpdateRequest(int startIndex, int count, boolean descending) {
      RequestBuilder request = new RequestBuilder();
      request.type = 7;
      request.tagCode = 13;
      request.startIndex = startIndex;
      request.count = count;
      request.descending = descending;
      return request;
   }

   protected static final RequestBuilder createSyncRequest() {
      RequestBuilder request = new RequestBuilder();
      request.type = 8;
      request.tagCode = 13;
      return request;
   }

   /**
    * Returns null when session is null or of type -1, or when text encodes to null, to nothing, or
    * to more than 1800 bytes. offset is handed to writeBytes as its first argument.
    */
   protected static final RequestBuilder createUpload(Session session, int offset, String text) {
      RequestBuilder request = new RequestBuilder();
      request.type = 11;
      request.tagCode = 13;
      request.offset = offset;
      if (session != null && session.getType() != -1) {
         request.payload = TextUtil.encodeUtf8(text);
         if (request.payload != null && request.payload.length != 0 && request.payload.length <= 1800) {
            request.session = session;
            return request;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null for a null item, a groupIndex of -1 or an item index of -1; otherwise the filter
    * is the item index as text, for example index 42 gives "42".
    */
   protected static final RequestBuilder createItemUpdate(Session session, Contact item, int groupIndex) {
      RequestBuilder request = new RequestBuilder();
      request.type = 10;
      request.tagCode = 13;
      if (item != null && groupIndex != -1) {
         if (item.getIndex() == -1) {
            return null;
         } else {
            request.item = item;
            request.session = session;
            request.groupId = 11;
            request.groupIndex = groupIndex;
            if (item.getIndex() != -1) {
               request.filter = String.valueOf(item.getIndex());
               return request;
            } else {
               request.filter = item.getText();
               return request;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Unlike createItemUpdate, an item with index -1 is accepted and its text becomes the filter;
    * no session is set, so the header carries no session type.
    */
   protected static final RequestBuilder createItemSave(Contact item, int groupIndex, Buddy key) {
      RequestBuilder request = new RequestBuilder();
      request.type = 9;
      request.tagCode = 13;
      if (item != null && groupIndex != -1) {
         request.item = item;
         request.groupId = 11;
         request.groupIndex = groupIndex;
         if (item.getIndex() != -1) {
            request.filter = String.valueOf(item.getIndex());
         } else {
            request.filter = item.getText();
         }

         request.key = key;
         return request;
      } else {
         return null;
      }
   }

   /**
    * Returns null for a null session or for one of type -1.
    */
   protected static final RequestBuilder createSessionRequest(Session session) {
      RequestBuilder request = new RequestBuilder();
      request.type = 12;
      request.tagCode = 13;
      if (session == null) {
         return null;
      } else {
         request.session = session;
         if (session.getType() == -1) {
            return null;
         } else {
            return request;
         }
      }
   }

   /**
    * Writes element 13 holding element 17; true adds tag 35 from page 1 inside it. Types 4 (true),
    * 8 and 13 (false) use it.
    */
   private void writeOptions(boolean withFlag) throws IOException {
      this.writer.startElement(0, 13);
      this.writer.startElement(0, 17);
      if (withFlag) {
         this.writer.addStringTag(1, 35, (String)null);
      }

      this.writer.endElement();
      this.writer.endElement();
   }

   protected static final RequestBuilder createHeartbeat() {
      RequestBuilder request = new RequestBuilder();
      request.type = 4;
      request.tagCode = 12;
      return request;
   }

   protected static final RequestBuilder createRaw() {
      RequestBuilder request = new RequestBuilder();
      request.type = 13;
      request.tagCode = 11;
      return request;
   }

   protected static final RequestBuilder createCode(int position) {
      RequestBuilder request = new RequestBuilder();
      request.type = 14;
      request.tagCode = 11;
      request.position = position;
      return request;
   }

   /**
    * Body shared by types -2, 5 and 14.
    */
   private void writeEmpty() throws IOException {
      this.writer.startElement(0, 13);
      this.writer.startElement(0, 18);
      this.writer.endElement();
      this.writer.endElement();
   }

   protected static final RequestBuilder createDelete(int position) {
      RequestBuilder request = new RequestBuilder();
      request.type = 5;
      request.tagCode = 12;
      request.position = position;
      return request;
   }

   /**
    * Same fields and body as createDelete; only the type differs, so getType tells a cancel from a
    * delete.
    */
   protected static final RequestBuilder createCancel(int position) {
      RequestBuilder request = createDelete(position);
      request.type = -2;
      return request;
   }

   /**
    * The empty filter makes the header carry an empty element 6.
    */
   protected static final RequestBuilder createQuery(int position, int itemId, String query) {
      RequestBuilder request = new RequestBuilder();
      request.type = 6;
      request.tagCode = 12;
      request.position = position;
      request.itemId = itemId;
      request.query = query;
      request.filter = "";
      return request;
   }

   /**
    * Returns null unless item is non-null with an index other than -1. other must be non-null as
    * well, since case 15 reads its flags and the resulting exception would make buildBytes return
    * null.
    */
   protected static final RequestBuilder createMove(int position, Contact item, Contact other) {
      RequestBuilder request = new RequestBuilder();
      request.type = 15;
      request.tagCode = 11;
      request.position = position;
      if (item != null && item.getIndex() != -1) {
         request.filter = "";
         request.item = item;
         request.other = other;
         return request;
      } else {
         return null;
      }
   }

   /**
    * A null or empty fields array leaves element 9 out of the body.
    */
   protected static final RequestBuilder createFetch(int position, String path, int[] fields) {
      RequestBuilder request = new RequestBuilder();
      request.type = 18;
      request.tagCode = 11;
      request.position = position;
      request.path = path;
      request.fields = fields;
      return request;
   }

   /**
    * item must be non-null when building, since case 17 reads its index.
    */
   protected static final RequestBuilder createGet(int position, Contact item) {
      RequestBuilder request = new RequestBuilder();
      request.type = 17;
      request.tagCode = 11;
      request.position = position;
      request.item = item;
      return request;
   }

   protected static final RequestBuilder createEmptyRequest() {
      RequestBuilder request = new RequestBuilder();
      request.type = 3;
      request.tagCode = 10;
      return request;
   }

   protected final String getPath() {
      return this.path;
   }

   protected final String getQuery() {
      return this.query;
   }

   protected final int[] getFields() {
      return this.fields;
   }

   protected final Session getSession() {
      return this.session;
   }

   protected final Buddy getKey() {
      return this.key;
   }

   protected final byte getSubtype() {
      return this.subtype;
   }

   protected final Contact getItem() {
      return this.item;
   }

   /**
    * Type 0 skips the WBXML header and uses plainHeader as its body; it is framed unencrypted and
    * without a version, and building it leaves code at -1.
    */
   protected static final RequestBuilder createLogout() {
      RequestBuilder request = new RequestBuilder();
      request.type = 0;
      request.tagCode = 10;
      return request;
   }

   protected static int getGlobalSequence() {
      return sequence;
   }

   protected static void setGlobalSequence(int value) {
      sequence = value;
   }

   protected static int getVersion() {
      return version;
   }

   protected static void setVersion(int value) {
      version = value;
   }

   /**
    * Call this after building: version advances for every type but 0, and sequence only when
    * writeHeader recorded a number. Example: an auth request built with sequence 5 leaves code 5,
    * so sequence becomes 6.
    */
   protected final void incrementCounters() {
      if (this.type != 0) {
         ++version;
      }

      if (this.code != -1) {
         ++sequence;
      }

   }

   /**
    * Returns null when the header fails, the type has no case, any step throws, or buildMessage
    * gives null.
    */
   protected final byte[] buildBytes() {
      try {
         if (this.type == 0) {
            this.content = plainHeader;
         } else {
            if (!this.writeHeader()) {
               return null;
            }

            switch(this.type) {
               case -2:
               case 5:
                  this.writeEmpty();
                  break;
               case 1:
                  this.writer.startElement(0, 33);
                  this.writer.addStringTag(0, 33, (String)null);
                  this.writer.startElement(4, 5);
                  this.writer.startElement(4, 7);
                  this.writer.writeNumber(String.valueOf(SessionManager.localeId));
                  this.writer.endElement();
                  // codePage goes in a second element 7 only when it differs from 65001.
                  if (SessionManager.codePage != 65001) {
                     this.writer.startElement(4, 7);
                     this.writer.writeNumber(String.valueOf(SessionManager.codePage));
                     this.writer.endElement();
                  }

                  this.writer.startElement(4, 9);
                  this.writer.writeInt32(SessionManager.gatewayId);
                  this.writer.endElement();
                  this.writer.startElement(4, 10);
                  this.writer.writeNumber(String.valueOf(SessionManager.clientId));
                  this.writer.endElement();
                  this.writer.startElement(4, 15);
                  this.writer.writeNumber(String.valueOf(SessionManager.bufferSize));
                  this.writer.endElement();
                  this.writer.startElement(4, 13);
                  this.writer.writeNumber(SessionManager.appKey);
                  this.writer.endElement();
                  this.writer.startElement(1, 27);
                  this.writer.startElement(1, 24);
                  this.writer.writeNumber(String.valueOf(SessionManager.maxContacts));
                  this.writer.endElement();
                  this.writer.startElement(1, 25);
                  this.writer.writeNumber(String.valueOf(SessionManager.maxRetries));
                  this.writer.endElement();
                  this.writer.endElement();
                  this.writer.startElement(1, 28);
                  this.writer.startElement(1, 26);
                  this.writer.writeNumber("20");
                  this.writer.endElement();
                  this.writer.endElement();
                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 2:
                  this.writer.startElement(0, 35);
                  this.writer.startElement(0, 37);
                  // The password is encrypted with the current session key, taking its bytes in
                  // the platform default charset.
                  encryptor = new CipherHelper(sessionKey);

                  byte[] encryptedPassword = encryptor.encrypt(this.password.getBytes());
                  this.writer.writeOpaqueData(encryptedPassword);
                  this.writer.endElement();
                  this.writer.startElement(0, 42);
                  // Tags 48 and 46 are written when their flags are false; true flags add nothing.
                  if (!this.enabled) {
                     this.writer.addStringTag(0, 48, (String)null);
                  }

                  if (!this.includeAll) {
                     this.writer.addStringTag(0, 46, (String)null);
                  }

                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 3:
                  this.writer.startElement(0, 55);
                  this.writer.startElement(4, 5);
                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 4:
                  this.writeOptions(true);
                  break;
               case 6:
                  this.writer.startElement(0, 23);
                  this.writer.addStringTag(0, 22, new StringBuffer().append("myprofile/*[@id=").append(String.valueOf(this.itemId)).append("]").toString());
                  this.writer.startElement(1, 16);
                  this.writer.startElement(1, 6);
                  this.writer.writeBytes(65001, this.query.getBytes("UTF-8"));
                  this.writer.endElement();
                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 7:
                  this.writer.startElement(2, 7);
                  if (this.startIndex != -1) {
                     this.writer.startElement(2, 17);
                     this.writer.writeNumber(String.valueOf(this.startIndex));
                     this.writer.endElement();
                  }

                  this.writer.startElement(2, 22);
                  // The count is kept as a byte for getSubtype, so values above 127 wrap: 200
                  // becomes -56.
                  this.subtype = (byte)this.count;
                  this.writer.addStringTag(2, this.count, (String)null);
                  // Descending selects tag 33 and ascending selects 34.
                  this.writer.addStringTag(2, this.descending ? 33 : 34, (String)null);
                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 8:
                  this.writeOptions(false);
                  break;
               case 9:
                  this.writer.startElement(2, 9);
                  this.writer.endElement();
                  break;
               case 10:
                  this.writer.startElement(2, 12);
                  this.writer.endElement();
                  break;
               case 11:
                  this.writer.startElement(2, 14);
                  this.writer.startElement(2, 21);
                  this.writer.writeBytes(this.offset, this.payload);
                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 12:
                  this.writer.startElement(2, 16);
                  this.writer.endElement();
                  break;
               case 13:
                  this.writeOptions(false);
                  break;
               case 14:
                  this.writeEmpty();
                  break;
               case 15:
                  // Only the flags that differ between item and other are written. For example,
                  // when only selection differs and item is selected, just tag 33 appears. The
                  // modified flag goes out as extension value 1 or 2.
                  this.writer.startElement(0, 23);
                  this.writer.addNumericAttribute(1, 17, 950, this.item.getIndex());
                  this.writer.startElement(1, 7);
                  if (this.item.isExpanded() != this.other.isExpanded()) {
                     int expandedTag = this.item.isExpanded() ? 7 : 8;
                     this.writer.addStringTag(1, expandedTag, (String)null);
                  }

                  if (this.item.isSelected() != this.other.isSelected()) {
                     int selectedTag = this.item.isSelected() ? 33 : 34;
                     this.writer.addStringTag(1, selectedTag, (String)null);
                  }

                  if (this.item.isModified() != this.other.isModified()) {
                     this.writer.startElement(1, 10);
                     int modifiedValue = this.item.isModified() ? 1 : 2;
                     this.writer.writeExtension(modifiedValue);
                     this.writer.endElement();
                  }

                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               case 17:
                  this.writer.startElement(0, 21);
                  this.writer.addStringTag(0, 22, new StringBuffer().append("mycontacts/*[@id=").append(String.valueOf(this.item.getIndex())).append("]").toString());
                  this.writer.endElement();
                  break;
               case 18:
                  this.writer.startElement(0, 15);
                  this.writer.addStringTag(0, 22, (String)null);
                  this.writer.startElement(1, 7);
                  this.writer.startElement(1, 5);
                  this.writer.writeInt32(this.path);
                  this.writer.endElement();
                  if (this.fields != null && this.fields.length > 0) {
                     this.writer.startElement(1, 9);
                     this.writer.writeIntArray(this.fields);
                     this.writer.endElement();
                  }

                  this.writer.endElement();
                  this.writer.endElement();
                  break;
               default:
                  return null;
            }

            // These close elements 39 and 5 left open by writeHeader; the flush comes before
            // toByteArray so that every written token is captured.
            this.writer.endElement();
            this.writer.endElement();
            this.writer.flushOutput();
            this.content = this.buffer.toByteArray();
            this.buffer.close();
            // Buffer and writer are dropped; buildMessage creates its own buffer.
            this.buffer = null;
            this.writer = null;
         }

         return this.content == null ? null : this.buildMessage();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * getTime returns 0 until touch records the current time.
    */
   public final void touch() {
      this.timestamp = System.currentTimeMillis();
   }

   public final long getTime() {
      return this.timestamp;
   }
}
