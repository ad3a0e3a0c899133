/*
 * Decodes one binary record into a tree of WbxmlElement nodes and then picks out its parts. The
 * constructor stores the bytes and loads the default and shared keys from RequestBuilder.
 * parseRecord checks the header, decrypts the payload when it is flagged, strips padding and
 * builds the tree under rootNode. resolveReferences does nothing until a parse has succeeded; it
 * then finds the header, body and footer and looks up the referenced Item2 in two ContactList2
 * lists. Until both steps have run, the getters return nulls and the constructor defaults.
 */
package xmsn.model;

import app.wbxml.TokenTable;
import app.wbxml.WbxmlAttribute;
import app.wbxml.WbxmlElement;
import app.wbxml.WbxmlTokens;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import app.messaging.CipherHelper;

public final class ServiceRecord {
	private byte data[];
	private WbxmlElement rootNode;
	private boolean enabled;
	private WbxmlElement headerNode;
	private WbxmlElement bodyNode;
	private WbxmlElement footerNode;
	private WbxmlElement serviceNode;
	private WbxmlElement bodyContent;
	private Item2 item;
	private int itemId;
	private int length;
	private int encryption;
	private int keyIndex;
	private int serviceType;
	private byte kind;
	private byte defaultKey[];
	private byte sharedKey2[];

	public final WbxmlElement getHeaderNode() {
		return headerNode;
	}

	public final WbxmlElement getBodyNode() {
		return bodyNode;
	}

	public final WbxmlElement getFooterNode() {
		return footerNode;
	}

	public final WbxmlElement getBodyContent() {
		return bodyContent;
	}

	public final int getLength() {
		return length;
	}

	public final Item2 getItem() {
		return item;
	}

	public final byte getKind() {
		return kind;
	}

	public final int getItemId() {
		return itemId;
	}

	public final WbxmlElement getServiceNode() {
		return serviceNode;
	}

	public final int getServiceType() {
		return serviceType;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void resolveReferences(final ContactList2 cl, final ContactList2 mmsList2) {
		if (rootNode == null)
			return;
		// Children are matched by code page 0 and token id; if there is no header, item, service
		// and the header values keep their defaults.
		headerNode = WbxmlElement.findChild(rootNode, 0, 46);
		if (headerNode != null) {
			WbxmlElement presence;
			if ((presence = WbxmlElement.findChild(headerNode, 0, 63)) == null)
				presence = headerNode;
			final WbxmlElement status;
			if ((status = WbxmlElement.findChild(presence, 0, 8)) != null)
				status.getIntValue();
			WbxmlElement length;
			if ((length = WbxmlElement.findChild(presence, 0, 9)) != null)
				this.length = length.getIntValue();
			if ((length = WbxmlElement.findChild(presence, 0, 7)) != null) {
				itemId = length.getIntValue();
				Item2 itemId2;
				// cl is searched first and mmsList2 only on a miss; if neither has the id, item
				// keeps its previous value.
				if ((itemId2 = cl.findItem(itemId)) == null)
					itemId2 = mmsList2.findItem(itemId);
				if (itemId2 != null)
					item = itemId2;
			}
			final WbxmlElement kind;
			if ((kind = WbxmlElement.findChild(headerNode, 0, 11)) != null)
				this.kind = (byte) kind.getIntValue();
			WbxmlElement service;
			// A child with token 40 takes priority; token 14 is used only when it is absent, and
			// that case also marks the record disabled.
			if ((service = WbxmlElement.findChild(headerNode, 0, 40)) == null) {
				final WbxmlElement service2;
				if ((service2 = WbxmlElement.findChild(headerNode, 0, 14)) != null) {
					serviceNode = service2;
					enabled = false;
				}
			} else {
				serviceNode = service;
			}
			WbxmlAttribute attr;
			if (serviceNode != null && (attr = serviceNode.findAttributeByName("c:service")) != null)
				serviceType = attr.getId();
		}
		bodyNode = WbxmlElement.findChild(rootNode, 0, 39);
		if (bodyNode != null)
			bodyContent = bodyNode.firstChild();
		footerNode = WbxmlElement.findChild(rootNode, 0, 26);
	}

	/**
	 * Keys are read once here, so a shared key stored later by another record is not seen by this
	 * instance.
	 */
	public ServiceRecord(final byte data2[]) {
		enabled = true;
		itemId = -1;
		length = -1;
		kind = -1;
		serviceType = 0;
		data = data2;
		defaultKey = RequestBuilder.getKey2();
		sharedKey2 = RequestBuilder.getSecondKey();
	}

	// Orders by length first, then byte by byte; 0 when both arrays are equal
	private static int compareByteArrays(final byte first[], final byte second[]) {
		// A null first array ranks below anything. Bytes compare signed, so -128 sorts before 127.
		if (first == null)
			return -1;
		if (first.length > second.length)
			return 1;
		if (first.length < second.length)
			return -1;
		for (int k = 0; k < first.length; k++) {
			if (first[k] > second[k])
				return 1;
			if (first[k] < second[k])
				return -1;
		}
		return 0;
	}

	public final boolean parseRecord() {
		if (data == null || data.length == 0)
			return false;
		int headerLength = -1;
		int i = 0;
		// header: magic bytes, optional key exchange and key index, then the encryption flag
		if (data.length > 9 && data[i++] == -15 && data[i++] == 2 && data[i++] == 4) {
			int j = 8;
			if (data[j++] == -14) {
				int keyIndex;
				// Index 1 introduces a length-prefixed key, and the byte after the key replaces
				// the local index, which can then still be 4. The first key seen becomes the
				// shared key; a key that differs from the stored one rejects the record.
				if ((keyIndex = data[j++]) == 1) {
					if (j >= data.length)
						return false;
					final int keyLength = data[j++];
					if (keyLength < 0 || j + keyLength >= data.length)
						return false;
					final byte newkey[] = new byte[keyLength];
					for (int k = 0; k < keyLength; k++)
						newkey[k] = data[j++];
					keyIndex = data[j++];
					if (sharedKey2 == null) {
						RequestBuilder.setSecondKey(newkey);
						sharedKey2 = newkey;
					} else if (compareByteArrays(sharedKey2, newkey) != 0)
						return false;
				}
				// Skips one byte, reads a little-endian 16-bit value (bytes 0x34, 0x12 give 4660)
				// and then moves past it and one more byte. If this branch is not taken, the field
				// stays 0.
				if (keyIndex == 4) {
					if (j + 2 >= data.length)
						return false;
					j++;
					this.keyIndex = (data[j] & 0xff | data[j + 1] << 8 & 0xff00);
					j += 3;
				}
				if (j + 3 >= data.length)
					return false;
				if (data[j++] == -13 && data[j++] == 2 && data[j++] == 1) {
					this.encryption = data[j++];
					// The byte after the encryption flag is skipped. With neither key branch
					// taken, the flag sits at 13 and the payload starts at 15.
					headerLength = j + 1;
				}
			}
		}
		if (headerLength == -1 || headerLength > data.length)
			return false;
		final int recordLength;
		byte encryptedRecord[] = new byte[recordLength = data.length - headerLength];
		// Any failure in CipherHelper rejects the record; any other flag value copies the payload
		// unchanged.
		if (encryption == 1) {
			System.arraycopy(data, headerLength, encryptedRecord, 0, recordLength);
			try {
				final CipherHelper key2 = new CipherHelper(defaultKey);
				encryptedRecord = key2.decryptWithIv(keyIndex, encryptedRecord);
			}
			catch (Exception exception) {
				return false;
			}
		} else {
			System.arraycopy(data, headerLength, encryptedRecord, 0, recordLength);
		}
		if (encryptedRecord == null || encryptedRecord.length < 3)
			return false;
		// The first byte counts trailing padding, and two more bytes are skipped: with
		// recordLength 20 and padLen 5, bytes 3 to 14 are parsed.
		final int padLen = encryptedRecord[0];
		if (padLen < 0 || recordLength - 3 - padLen < 0 || padLen > encryptedRecord.length - 3)
			return false;
		final ByteArrayInputStream bais = new ByteArrayInputStream(encryptedRecord, 3, recordLength - 3 - padLen);
		final TokenTable table = WbxmlTokens.createTokenTable();
		WbxmlElement currentWord = null;
		WbxmlElement currentElement = null;
		try {
			table.parse(bais, null);
			int tokenType = table.getTokenType();
			// currentWord is the most recently opened element and currentElement is its parent.
			// The first opened element becomes rootNode, and each later one is appended as a child
			// of the previous currentWord.
			do {
				if (tokenType == 2) {
					if (rootNode == null) {
						currentElement = (currentWord = (rootNode = new WbxmlElement()));
					} else {
						currentElement = currentWord;
						currentWord = new WbxmlElement();
						if (currentElement.children == null)
							currentElement.children = new Vector();
						currentElement.children.addElement(currentWord);
						currentWord.parent = currentElement;
					}
					int intValue;
					// The code page sits above the low 8 bits of the tag id, so 295 gives code
					// page 1 and token 39.
					currentWord.codePage = (intValue = table.getTagId()) >> 8;
					currentWord.tokenId = intValue - (currentWord.codePage << 8);
					if ((intValue = table.getAttributeCount()) > 0) {
						currentWord.attributes = new WbxmlAttribute[intValue];
						System.arraycopy(table.attributeList, 0, currentWord.attributes, 0, intValue);
					}
				} else if (tokenType == 4) {
					currentWord.value = table.getValue();
				} else if (tokenType == 64) {
					final Vector value;
					(value = new Vector()).addElement(new Integer(table.intValue));
					value.addElement(table.objectValue);
					currentWord.value = value;
				} else if (tokenType == 3) {
					currentWord = currentElement;
					if (currentElement != null)
						currentElement = currentWord.parent;
				}
			} while ((tokenType = table.nextToken()) != 1);
		}
		catch (IOException exception2) {
			// A read error discards the partial tree, so a later resolveReferences call does
			// nothing.
			rootNode = null;
			return false;
		}
		return true;
	}
}
