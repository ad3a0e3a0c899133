/*
 * Builds one outgoing protocol message. A static factory picks type, which chooses the body encode
 * writes and the framing, and kind, which goes into the header; encode writes a tag tree through
 * TagWriter, then encodeMessage wraps the payload in binary framing and encrypts it with
 * MessageCipher for every type except 0 and 1. The message counter, session id, session token and
 * cipher key are static and shared by all requests: setters install them, resetState clears them
 * and countMessage advances them. Factories and encode return null when a request cannot be made.
 */
package unnamed;

public final class SyncRequest
{
	/**
	 * Rebuilt from msnCipherKey on every encryption, so a key set with setCipherKey takes effect
	 * on the next message.
	 */
	private static MessageCipher cipher2;
	public int messageId;
	private int kind;
	public byte type;
	/**
	 * Shared by all requests; writeHeader copies it into messageId as the text of tag 8.
	 */
	private static int sessionId;
	private String userName;
	private String password;
	private boolean includeDetails;
	private boolean acceptAll;
	/**
	 * writeHeader replaces it and encodeMessage replaces and resets it; encode closes and drops it
	 * once the payload is taken.
	 */
	private java.io.ByteArrayOutputStream buffer;
	private int profileId;
	public java.lang.String textValue;
	private int parentId;
	private int dataIndex;
	private java.lang.String sourceId;
	private byte[] rawData;
	private int fromSize;
	public byte code;
	private int mode;
	private boolean enabled;
	private int refKind;
	private int refIndex;
	private static byte[] sessionToken;
	private static byte[] msnCipherKey;
	private TagWriter writer;
	private byte[] payload;
	public Section section;
	public Contact item;
	private Contact target;
	public java.lang.String name;
	public int[] indexes;
	public RequestCallback callback;
	/**
	 * Sentinel -1 meaning not set; parentId is compared against it and refIndex starts at it.
	 */
	public int undefined;
	/**
	 * Shared counter passed to the cipher as its index and written as a 2-byte little-endian field
	 * for every type but 0.
	 */
	private static int msgCounter;
	private static final byte[] header1;
	private static final byte[] prefixPlain;
	private static final byte[] prefixEnc;
	
	static
	{
		byte[] header_112 = new byte[] {69, 110, -88, 10, 1, 1, 39, 1};
		prefixPlain = new byte[]{-13, 2, 1, 0, 0};
		prefixEnc = new byte[]{-13, 2, 1, 1, 0};
		// header1 is the whole payload of a type 0 request; no tags are written for it.
		header1 = new byte[] {69, 110, -114, 10, 51, 1, 1, 39, 1};
		msnCipherKey = null;
		sessionToken = null;
	}
	
	public SyncRequest()
	{
        // undefined must be set before parentId and refIndex copy it, or they would copy the field
        // default 0 instead of -1.
        kind = -1;
        undefined = -1;
        messageId = -1;
        parentId = undefined;
        refKind = 0;
        refIndex = undefined;
        sourceId = null;
    }
	
	/**
	 * Writes the common envelope for every type but 0. Tags 5, 46 and 63 open; 63 closes after the
	 * user name, message id and source, then come the optional section and the tag 14 block with
	 * kind, parent and reference, then 46 closes and 39 opens, leaving 5 and 39 open for encode to
	 * close after its body. Any exception yields false.
	 */
	private boolean writeHeader()
	{
		buffer = new java.io.ByteArrayOutputStream();
		try
		{
	        writer = WriterFactory.createWriter();
	        writer.setOutput(buffer);
	        writer.openTag(0, 5);
	        writer.openTag(0, 46);
	        writer.openTag(0, 63);
	        if (type == 2)
	        {
		        writer.openTag(0, 7);
		        writer.writeString(userName);
		        writer.closeTag();
		      }
	        writer.openTag(0, 8);
	        // messageId turns from -1 to the current sessionId here, which is what lets
	        // countMessage advance sessionId afterwards.
	        messageId = sessionId;
	        writer.writeText(java.lang.String.valueOf(messageId));
	        writer.closeTag();
	        if (sourceId != null)
	        {
		        writer.openTag(0, 6);
		        // An empty sourceId, as forItemPair and forNamed set, writes tag 6 with no text;
		        // null omits the tag.
		        if (sourceId.length() > 0)
		        {
		          writer.writeTextWithFlag(sourceId, true);
		        }
	        	writer.closeTag();
	        }
	        writer.closeTag();
	        if (section != null)
	        {
		        writer.openTag(0, 11);
		        writer.writeText(java.lang.String.valueOf(section.id));
		        writer.closeTag();
	        }
	        writer.openTag(0, 14);
	        writer.writeTag(0, kind, null);
	        writer.writeTag(0, 15, null);
	        // parentId is written only when a factory set it, such as the code given to forTimer.
	        if (parentId != undefined)
	        {
		        writer.writeIntTag(0, 6, parentId);
	        }
	        // Only forItemRef and forSectionItem set refKind, to 11, which adds the reference
	        // block carrying refIndex.
	        if (refKind != 0)
	        {
		        writer.openTag(0, 57);
		        writer.writeTag(0, refKind, null);
		        writer.writeIntTag(0, 6, refIndex);
	        	writer.closeTag();
	        }
	        writer.closeTag();
	        writer.closeTag();
	        writer.openTag(0, 39);
	        return true;
	    }
	    catch (java.lang.Exception ex)
	    {
	    	return false;
	    }
	}
	
	/**
	 * Appends an empty tag 18 inside tag 13; types -2, 5 and 14 use it as their body.
	 */
	private void writeClose() throws java.io.IOException
	{
      writer.openTag(0, 13);
      writer.openTag(0, 18);
      writer.closeTag();
      writer.closeTag();
	}
	
	/**
	 * Frames the payload in layers: an inner block of pad count, two fixed bytes and the payload,
	 * encrypted for types other than 0 and 1; a prefix chosen by whether it was encrypted; a
	 * header with session token and counter; and an outer frame carrying its total length. Returns
	 * null if encryption fails or a type other than 1 has no session token.
	 */
	private byte[] encodeMessage()
	{
		byte[] data = payload;
		boolean needEncrypt = true;
		if (type == 1 || type == 0) needEncrypt = false;
		// Reading msgCounter once keeps the cipher index and the 2-byte field written below equal.
		int index = msgCounter;
		buffer = new java.io.ByteArrayOutputStream();
		// encrypted content is padded to a multiple of 8 bytes
		int pad = (8 - (data.length + 3) % 8) % 8;
		// Worked: a 20-byte payload gives (8 - 23 % 8) % 8 = 1, so 3 + 20 + 1 = 24; a 5-byte
		// payload gives 0. Plain messages always send 0.
		if (!needEncrypt) pad = 0;
		buffer.write(pad);
		buffer.write(38);
		buffer.write(1);
		buffer.write(data, 0, data.length);
		byte[] encrypt = buffer.toByteArray();
		if (needEncrypt)
		{
			try
			{
				cipher2 = new MessageCipher(msnCipherKey);
				encrypt = cipher2.encrypt(index, encrypt);
		    }
		    catch (java.lang.Exception ex)
		    {
		    	new java.lang.StringBuffer().append("Encrypt Content Error").append(ex.getMessage()).toString();
		    	return null;
		    }
		}
		
		buffer.reset();
		if (needEncrypt)
		{
			buffer.write(prefixEnc, 0, prefixEnc.length);
		}
		else
		{
			buffer.write(prefixPlain, 0, prefixPlain.length);
		}
		buffer.write(encrypt, 0, encrypt.length);
		byte[] content = buffer.toByteArray();
		
		buffer.reset();
		buffer.write(242);
		// Type 1 carries no session token; every other type needs one, otherwise the whole message
		// is null.
		if (type != 1)
		{
			if (sessionToken == null) return null;
			buffer.write(1);
			buffer.write(sessionToken.length);
			try {
				buffer.write(sessionToken);
			} catch (java.io.IOException ioe){}
		}
		// Type 0 carries no counter; others write 4, 2 and then the low two bytes of the counter,
		// so 300 becomes 44, 1.
		if (type != 0)
		{
			buffer.write(4);
			buffer.write(2);
			buffer.write(toShortBytes(index), 0, 2);
		}
		buffer.write(0);
		buffer.write(content,0, content.length);
		content = buffer.toByteArray();
		
		buffer.reset();
		buffer.write(241);
		buffer.write(2);
		buffer.write(4);
		// The length counts the 8 framing bytes written here (241, 2, 4, four length bytes and 0)
		// plus the content.
		buffer.write(toLittleEndian(8 + content.length, 4), 0, 4);
		buffer.write(0);
		buffer.write(content, 0, content.length);
		return buffer.toByteArray();
	}
	  
	private static byte[] toShortBytes(int value)
	{
		return toLittleEndian(value, 2);
	}
	
	/**
	 * The password is kept as given and encrypted only when encode runs, with the key current at
	 * that time.
	 */
	public static final SyncRequest forAuth(String un, String pw, boolean include, boolean accept)
	{
		SyncRequest req = new SyncRequest();
		req.type = 2;
		req.kind = 8;
		req.userName = un;
		req.password = pw;
		req.includeDetails = include;
		req.acceptAll = accept;
		return req;
	}
	  
	/**
	 * Same body as forTimer, since encode handles -2 and 5 together; only the type differs.
	 */
	public static final SyncRequest forStatus(int messageId)
	{
		SyncRequest req = forTimer(messageId);
		req.type = -2;
		return req;
	}
	  
	public static final SyncRequest forAck()
	{
		SyncRequest req = new SyncRequest();
		req.type = 3;
		req.kind = 10;
		return req;
	}
	  
	/**
	 * Type 0 sends header1 unencrypted, with neither token nor counter.
	 */
	public static final SyncRequest forEmpty() {
		SyncRequest req = new SyncRequest();
	    req.type = 0;
	    req.kind = 10;
	    return req;
	}
	
	/**
	 * Type 1 sends the ClientInfo device details unencrypted, with a counter but no token.
	 */
	public static final SyncRequest forDefault() {
		SyncRequest req = new SyncRequest();
	    req.type = 1;
	    req.kind = 10;
	    return req;
	}
	  
	/**
	 * Returns null when section is missing or has id -1.
	 */
	public static final SyncRequest forSection(Section section)
	{
		SyncRequest req = new SyncRequest();
		req.type = 12;
		req.kind = 13;
		if (section == null) return null;
		req.section = section;
		if (req.section.id == -1) return null;
		return req;
	}
	  
	/**
	 * Returns null without an item or with index -1; sourceId is the item id as text, or its
	 * address when the id is -1.
	 */
	public static final SyncRequest forItemRef(Contact item, int index, RequestCallback link)
	{
		SyncRequest req = new SyncRequest();
		req.type = 9;
		req.kind = 13;
		if ((item == null) || (index == -1))
		{
			return null;
		}
		req.item = item;
		req.refKind = 11;
		req.refIndex = index;
		if (req.item.id != -1) {
			req.sourceId = java.lang.String.valueOf(req.item.id);
		}
		else
		{
			req.sourceId = item.address;
		}
		req.callback = link;
		return req;
	}
	  
	/**
	 * Rejects a missing section or one with id -1, and text whose TextEncoder bytes are null,
	 * empty or over 1800 long.
	 */
	public static final SyncRequest forSectionText(Section section, int index, String text)
	{
		SyncRequest req = new SyncRequest();
		req.type = 11;
		req.kind = 13;
		req.dataIndex = index;
		if ((section == null) || (section.id == -1))
		{
			return null;
		}
		req.rawData = TextEncoder.encode(text);
		if ((req.rawData == null) || (req.rawData.length == 0) || (req.rawData.length > 1800))
		{
			return null;
		}
		req.section = section;
		return req;
	}
	
	/**
	 * Unlike forItemRef, this also rejects an item with id -1, so sourceId is the id as text.
	 */
	public static final SyncRequest forSectionItem(Section section, Contact item, int index)
	{
		SyncRequest req = new SyncRequest();
		req.type = 10;
		req.kind = 13;
		if ((item == null) || (index == -1))
		{
			return null;
		}
		if (item.id == -1)
		{
			return null;
		}
		req.item = item;
		req.section = section;
		req.refKind = 11;
		req.refIndex = index;
		if (req.item.id != -1)
		{
			req.sourceId = java.lang.String.valueOf(req.item.id);
		}
		else
		{
			req.sourceId = item.address;
		}
		return req;
	}

	/**
	 * An index of -1 omits the size tag in encode; mode is written as a tag number.
	 */
	public static final SyncRequest forFlags(int index, int mode, boolean enabled)
	{
		SyncRequest req = new SyncRequest();
		req.type = 7;
		req.kind = 13;
		req.fromSize = index;
		req.mode = mode;
		req.enabled = enabled;
		return req;
	}
	
	public static final SyncRequest forFlush()
	{
		SyncRequest req = new SyncRequest();
		req.type = 8;
		req.kind = 13;
		return req;
	}
	  
	/**
	 * The value goes into parentId, so -1 means the header gets no parent tag.
	 */
	public static final SyncRequest forIntItem(int value, Contact item)
	{
		SyncRequest req = new SyncRequest();
		req.type = 17;
		req.kind = 11;
		req.parentId= value;
		req.item = item;	
		return req;
	}
	
	/**
	 * keys are written by encode only when non-null and non-empty.
	 */
	public static final SyncRequest forIndexed(int code, String text, int[] keys)
	{
		SyncRequest req = new SyncRequest();
		req.type = 18;
		req.kind = 11;
		req.parentId = code;
		req.name = text;	
		req.indexes = keys;
		return req;
	}
	  
	/**
	 * Returns null without an item or with item id -1; encode compares target's flags with item's,
	 * so a null target makes encode return null.
	 */
	public static final SyncRequest forItemPair(int code, Contact item, Contact target)
	{
		SyncRequest req = new SyncRequest();
		req.type = 15;
		req.kind = 11;
		req.parentId = code;
		if ((item == null) || (item.id == -1)) {
			return null;
		}
		req.sourceId = "";
		req.item = item;
		req.target = target;	
		return req;
	}
	
	public static final SyncRequest forReset()
	{
		SyncRequest req = new SyncRequest();
		req.type = 13;
		req.kind = 11;
		return req;
	}

	public static final SyncRequest forSkip(int code)
	{
		SyncRequest req = new SyncRequest();
		req.type = 14;
		req.kind = 11;
		req.parentId = code;
		return req;
	}
	  
	public static final SyncRequest forTimer(int code)
	{
		SyncRequest req = new SyncRequest();
		req.type = 5;
		req.kind = 12;
		req.parentId = code;
		return req;
	}
	  
	/**
	 * profileId goes into the profile path and textValue is sent as UTF-8.
	 */
	public static final SyncRequest forNamed(int code, int index, java.lang.String text)
	{
		SyncRequest req = new SyncRequest();
		req.type = 6;
		req.kind = 12;
		req.parentId = code;
		req.profileId = index;
		req.textValue = text;
		req.sourceId = "";
		return req;
	}
	  
	/**
	 * Type 4 ends with writeFinish(true), the only case that adds tag 35.
	 */
	public static final SyncRequest forKeep()
	{
	    SyncRequest req = new SyncRequest();
		req.type = 4;
		req.kind = 12;
		return req;
	}
	
	/**
	 * Writes tag 17 inside tag 13, adding writeTag(1, 35) only when hasMsgRef is true.
	 */
	private void writeFinish(boolean hasMsgRef) throws java.io.IOException
    {
      writer.openTag(0, 13);
      writer.openTag(0, 17);
      if (hasMsgRef) {
        writer.writeTag(1, 35, null);
      }
      writer.closeTag();
      writer.closeTag();
    }
	
	public static int getSessionId() {
	    return sessionId;
	}
	
	public static int getMsgCounter() {
	    return msgCounter;
	  }
	
	public static final byte[] getSessionToken() {
	    return sessionToken;
	}
	
	public static final byte[] getCipherKey()
    {
		return msnCipherKey;
	}

	/**
	 * A type 0 request advances neither counter; other types advance msgCounter, and sessionId too
	 * once writeHeader has stamped messageId.
	 */
	public final void countMessage()
	{
		if (type != 0) {
			msgCounter++; 
		}
		if (messageId != -1) {
			sessionId += 1;
		}
	}
	  
	/**
	 * Least significant byte first; bits beyond the byte count are dropped, so 300 in 2 bytes
	 * gives {44, 1} and 70000 gives {112, 17}.
	 */
	private static byte[] toLittleEndian(int value, int bytes)
	{
		byte[] buffer = new byte[bytes];
		for (int i = 0; i < bytes; i++)
		{
			buffer[i] = (byte)(value & 0xFF);
			value >>= 8;
		}
		return buffer;
	}
	
	/**
	 * Counters restart at 1 and token, key and cipher are cleared, so every type other than 1
	 * encodes to null until setSessionToken supplies a token.
	 */
	public static final void resetState()
	{
		msgCounter = 1;
		sessionId = 1;
		msnCipherKey = null;
		sessionToken = null;
		cipher2 = null;
	}
	    
	public static void setSessionId(int value)
	{
		sessionId = value;
	}
    public static void setMsgCounter(int value)
	{
	      msgCounter = value;
	}
    public static void setSessionToken(byte[] token)
    {
    	sessionToken = token;
    }
    public static final void setCipherKey(byte[] key)
    {
    	msnCipherKey = key;
    }

	/**
	 * Builds the payload, header1 for type 0 and otherwise the header plus a per-type body, then
	 * frames it with encodeMessage. Any exception, including a writer or encoding failure, gives
	 * null.
	 */
	public final byte[] encode() {
	    try
	    {
	      if (type == 0)
	      {
	        payload = header1;
	      }
	      else
	      {
	        if (!writeHeader()) {
	          return null;
	        }
	        switch (type)
	        {
	        case -2:
	        case 5:
	          writeClose();
	          break;
	        case 1:
	          writer.openTag(0, 33);
	          writer.writeTag(0, 33, null);
	          writer.openTag(4, 5);
	          writer.openTag(4, 7);
	          writer.writeText(java.lang.String.valueOf(ClientInfo.deviceId));
	          writer.closeTag();
	          // The code page is sent only when it differs from 65001, the value case 6 pairs with
	          // UTF-8 bytes.
	          if (ClientInfo.codePage != 65001)
	          {
	            writer.openTag(4, 7);
	            writer.writeText(java.lang.String.valueOf(ClientInfo.codePage));
	            writer.closeTag();
	          }
	          writer.openTag(4, 9);
	          writer.writeString(ClientInfo.deviceName);
	          writer.closeTag();
	          writer.openTag(4, 10);
	          writer.writeText(java.lang.String.valueOf(ClientInfo.clientVersion));
	          writer.closeTag();
	          writer.openTag(4, 15);
	          writer.writeText(java.lang.String.valueOf(ClientInfo.maxMessageSize));
	          writer.closeTag();
	          writer.openTag(4, 13);
	          writer.writeText(ClientInfo.sourceRef);
	          writer.closeTag();
	          writer.openTag(1, 27);
	          writer.openTag(1, 24);
	          writer.writeText(java.lang.String.valueOf(ClientInfo.metaType));
	          writer.closeTag();
	          writer.openTag(1, 25);
	          writer.writeText(java.lang.String.valueOf(ClientInfo.metaFormat));
	          writer.closeTag();
	          writer.closeTag();
	          writer.openTag(1, 28);
	          writer.openTag(1, 26);
	          writer.writeText("20");
	          writer.closeTag();
	          writer.closeTag();
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 2:
	          writer.openTag(0, 35);
	          writer.openTag(0, 37);
	          // The cipher is rebuilt from the current key, as encodeMessage does.
	          cipher2 = new MessageCipher(msnCipherKey);
	          byte[] encPass = cipher2.encryptBytes(password.getBytes());
	          writer.writeBytes(encPass);
	          writer.closeTag();
	              
	          writer.openTag(0, 42);
	          if (!includeDetails)
	          {
	            writer.writeTag(0, 48, null);
	          }
	          if (!acceptAll)
	          {
	            writer.writeTag(0, 46, null);
	          }
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 3:
	          writer.openTag(0, 55);
	          writer.openTag(4, 5);
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 4:
	          writeFinish(true);
	          break;
	        case 6:
	          writer.openTag(0, 23);
	        
	          writer.writeTag(0, 22, "myprofile/*[@id=" + String.valueOf(profileId) + "]");
	          writer.openTag(1, 16);
	          writer.openTag(1, 6);
	          writer.writeEncoded(65001, textValue.getBytes("UTF-8"));
	          writer.closeTag();
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 7:
	          writer.openTag(2, 7);
	          if ( fromSize != -1)
	          {
	            writer.openTag(2, 17);
	            writer.writeText(java.lang.String.valueOf(fromSize));
	            writer.closeTag();
	          }
	          writer.openTag(2, 22);
	          // code keeps mode cast to a byte, so a mode of 128 would read back as -128.
	          code = (byte)mode;
	          writer.writeTag(2, mode, null);
	          if (enabled) {
	            writer.writeTag(2, 33, null);
	          } else {
	            writer.writeTag(2, 34, null);
	          }
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 8:
	          writeFinish(false);
	          break;
	        case 9:
	          writer.openTag(2, 9);
	         
	          writer.closeTag();
	          break;
	        case 10:
	          writer.openTag(2, 12);
	          
	          writer.closeTag();
	          break;
	        case 11:
	          writer.openTag(2, 14);
	          writer.openTag(2, 21);
	          writer.writeEncoded(dataIndex, rawData);
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 12:
	          writer.openTag(2, 16);
	          
	          writer.closeTag();
	          break;
	        case 13:
	          writeFinish(false);
	          break;
	        case 14:
	          writeClose();
	          break;
	        case 15:
	          writer.openTag(0, 23);
	          
	          writer.writeEncodedIntTag(1, 17, 950, item.id);
	          writer.openTag(1, 7);
	          int fromPos;
	          // Only flags that differ between item and target are written: blocked as tag 7 or 8,
	          // allowed as 33 or 34, listed as the int 1 or 2; for example, item blocked and
	          // target not gives tag 7.
	          if (item.isBlocked() != target.isBlocked())
	          {
	            if (item.isBlocked()) {
	              fromPos = 7;
	            } else {
	              fromPos = 8;
	            }
	            writer.writeTag(1, fromPos, null);
	          }
	          if (item.isAllowed() != target.isAllowed())
	          {
	            if (item.isAllowed()) {
	              fromPos = 33;
	            } else {
	              fromPos = 34;
	            }
	            writer.writeTag(1, fromPos, null);
	          }
	          if (item.isListed() != target.isListed())
	          {
	            writer.openTag(1, 10);
	            if (item.isListed()) {
	              fromPos = 1;
	            } else {
	              fromPos = 2;
	            }
	            writer.writeInt(fromPos);
	            writer.closeTag();
	          }
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        case 17:
	          writer.openTag(0, 21);
	        
	          writer.writeTag(0, 22, "mycontacts/*[@id=" + String.valueOf(item.id) + "]");
	          writer.closeTag();
	          break;
	        case 18:
	          writer.openTag(0, 15);
		      writer.writeTag(0, 22, null);
		      writer.openTag(1, 7);
		      writer.openTag(1, 5);
		      writer.writeString(name);
		      writer.closeTag();
            
		      if (indexes != null && indexes.length > 0) {
			      writer.openTag(1, 9);
			      writer.writeInts(indexes);
			      writer.closeTag();
		      }
	          writer.closeTag();
	          writer.closeTag();
	          break;
	        // Types without a case here, such as 16, yield null.
	        default: 
	          return null;
	        }
	        // These close tags 39 and 5 left open by writeHeader.
	        writer.closeTag();
	        writer.closeTag();
	        writer.finish();
	      
	        payload = buffer.toByteArray();
	        buffer.close();
	        buffer = null;
	        writer = null;
	      }
	      if (payload == null) {
	        return null;
	      }
	      return encodeMessage();
	    }
	    catch (java.lang.Exception e) {}
	    return null;
	  }
}
