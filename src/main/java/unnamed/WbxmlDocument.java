/*
 * Parses a binary WBXML message into a tree of WbxmlElement nodes, then reads selected values from
 * that tree. parse validates a fixed header, optionally records or checks a session key, can
 * decrypt the body, strips padding and feeds the rest to a tag-table parser. resolve must run
 * after parse, because it depends on root. It then looks up known child tags, fills the public
 * fields and resolves the owner id against two roster stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import app.wbxml.WbxmlElement;

public final class WbxmlDocument
{
	private byte[] rawData;
	private WbxmlElement root;

	/**
	 * This is the session key. It is taken from CommandEncoder at construction, or adopted from
	 * the first message that carries one.
	 */
	private byte[] key;
	/**
	 * cryptKey is the 16-bit index passed to decryption, and cryptMode is set to 1 when the body
	 * is encrypted.
	 */
	private int cryptKey;
	private int cryptMode;

	public WbxmlElement serviceNode;

	public int serviceId;
	public int ownerId;

	public Contact resolvedSpec;

	public WbxmlElement mainNode;
	public WbxmlElement contentNode;
	public WbxmlElement detailNode;
	public WbxmlElement sectionNode;

	public int size;

	public byte encoding;

	public boolean fallbackMode;

	public WbxmlDocument(byte[] rawData) {
		fallbackMode = true;
		ownerId = -1;
		size = -1;
		encoding = -1;
		serviceId = 0;
		this.rawData = rawData;
		this.defaultKey = CommandEncoder.getPrivateKey();
		this.key = CommandEncoder.getSessionKey();
	}

	/**
	 * This returns false on empty data, a rejected header, a body shorter than 3 bytes, a
	 * decryption failure or a parser IOException. Decryption uses defaultKey together with
	 * cryptKey.
	 */
	public final boolean parse() {
		if (rawData == null || rawData.length == 0) {
			return false;
		}
		int offset;
		if ((offset = readHeader()) == -1) {
			return false;
		}
		int length = this.rawData.length - offset;
		if (length < 3) {
			return false;
		}
		byte[] body = new byte[length];
		if (cryptMode == 1) {
			System.arraycopy(this.rawData, offset, body, 0, length);
			try {
				DataCipher decryptor = new DataCipher(this.defaultKey);
				body = decryptor.decryptWithIndex(this.cryptKey, body);
			}
			catch (Exception e) {
				new StringBuffer().append("Descrypt content exception: ").append(e.getMessage()).toString();
				return false;
			}
		} else {
			System.arraycopy(this.rawData, offset, body, 0, length);
		}
		// the first byte holds the length of the trailing padding
		if (body == null || body.length < length) {
			return false;
		}
		byte b = body[0];
		// With a body length of 20 and a first byte of 5, the stream covers bytes 3 through 14,
		// which is 12 bytes.
		if (b < 0 || b > length - 3) {
			return false;
		}

		ByteArrayInputStream stream = new ByteArrayInputStream(body, 3, length - 3 - b);
		WbxmlElement currentNode = null;
		WbxmlElement previousNode = null;
		try {
			WbxmlParser parser = ProtocolTables.buildTagTable();
			parser.setInput(stream);
			int event = parser.getTokenType();
			// previousNode tracks the parent of currentNode. Event 2 adds a child under it, and
			// event 3 climbs one level. Only the first opening tag creates the root, so any later
			// one becomes a child of the current node.
			do {
				if (event == 2) {
					if (this.root == null) {
						this.root = new WbxmlElement();
						currentNode = this.root;
						previousNode = currentNode;
					} else {
						previousNode = currentNode;
						currentNode = new WbxmlElement();
						if (previousNode.children == null) {
							previousNode.children = new Vector<>();
						}
						previousNode.children.addElement(currentNode);
						currentNode.parent = previousNode;
					}
					int tag = parser.getIntValue();
					// The upper bits give the code page and the low 8 bits the token: a tag of
					// 0x0127 yields codePage 1 and tokenId 0x27.
					currentNode.codePage = tag >> 8;
					currentNode.tokenId = tag - (currentNode.codePage << 8);
					int attrCount;
					if ((attrCount = parser.getAttributeCount()) > 0) {
						currentNode.attributes = new Attribute[attrCount];
						System.arraycopy(parser.attributes, 0, currentNode.attributes, 0, attrCount);
					}
				} else if (event == 4) {
					currentNode.value = parser.getText();
				} else if (event == 64) {
					Vector<Object> vec = new Vector();
					vec.addElement(new Integer(parser.tokenCode));
					vec.addElement(parser.tokenValue);
					currentNode.value = vec;
				} else if (event == 3) {
					currentNode = previousNode;
					if (previousNode != null) {
						previousNode = currentNode.parent;
					}
				}
			}
			while ((event = parser.nextToken()) != 1);
		}
		catch (IOException i) {
			new StringBuffer().append("WBXML parse exception: ").append(i.getMessage()).toString();
			return false;
		}
		return true;
	}

	// Returns the offset of the body, or -1 if the header is not accepted.
	private int readHeader() {
		if (this.rawData.length < 10) {
			return -1;
		}
		if (this.rawData[0] != -15 || this.rawData[1] != 2 || this.rawData[2] != 4) {
			return -1;
		}
		int i = 8;
		byte publicId = this.rawData[i++];
		if (publicId != -14) {
			return -1;
		}
		byte charset = this.rawData[i++];
		// A key length byte and the key bytes follow, then another selector byte. A key that
		// differs from one already held rejects the whole message.
		if (charset == 1) {
			if (i >= this.rawData.length) {
				return -1;
			}
			int keyLen = this.rawData[i++];
			if (keyLen < 0 || keyLen >= this.rawData.length - i) {
				return -1;
			}
			byte[] keyData = new byte[keyLen];
			for (int j = 0; j < keyLen; j++) {
				keyData[j] = this.rawData[i++];
			}
			charset = this.rawData[i++];
			if (this.key == null) {
				CommandEncoder.setSessionKey(keyData);
				this.key = keyData;
			} else if (compareBytes(this.key, keyData) != 0) {
				return -1;
			}
		}
		if (charset == 4) {
			i++;
			if (i + 1 >= this.rawData.length) {
				return -1;
			}
			// The two bytes are read little-endian: 0x34 followed by 0x12 gives 0x1234.
			this.cryptKey = (this.rawData[i] & 0xFF) | (this.rawData[i + 1] << 8 & 0xFF00);
			i += 3;
		}
		if (i + 2 >= this.rawData.length) {
			return -1;
		}
		if (this.rawData[i] != -13 || this.rawData[i + 1] != 2 || this.rawData[i + 2] != 1) {
			return -1;
		}
		i += 3;
		if (i + 2 > this.rawData.length) {
			return -1;
		}
		this.cryptMode = this.rawData[i];
		return i + 2;
	}

	/**
	 * Missing nodes leave the fields at their constructor defaults. The owner is looked up in
	 * rosterStore1 first and then rosterStore2, and resolvedSpec is set only when one of them
	 * finds a contact.
	 */
	public final void resolve(RosterStore rosterStore1, RosterStore rosterStore2) {
		if (this.root == null) {
			return;
		}
		if ((this.mainNode = findNode(this.root, 0, 46)) != null) {
			WbxmlElement infoNode;
			if ((infoNode = findNode(this.mainNode, 0, 63)) == null) {
				infoNode = this.mainNode;
			}
			WbxmlElement brandNode;
			if ((brandNode = findNode(infoNode, 0, 8)) != null) {
				brandNode.getIntValue();
			}
			WbxmlElement sizeNode;
			if ((sizeNode = findNode(infoNode, 0, 9)) != null) {
				this.size = sizeNode.getIntValue();
			}
			WbxmlElement ownerNode;
			if ((ownerNode = findNode(infoNode, 0, 7)) != null) {
				this.ownerId = ownerNode.getIntValue();
				Contact spec;
				if ((spec = rosterStore1.findContactById(this.ownerId)) == null) {
					spec = rosterStore2.findContactById(this.ownerId);
				}
				if (spec != null) {
					this.resolvedSpec = spec;
				}
			}
			WbxmlElement encNode;
			if ((encNode = findNode(this.mainNode, 0, 11)) != null) {
				this.encoding = (byte) encNode.getIntValue();
			}
			WbxmlElement svcNode;
			// Tag 40 is preferred and leaves fallbackMode true. Tag 14 is used only when 40 is
			// absent, and it clears fallbackMode.
			if ((svcNode = findNode(this.mainNode, 0, 40)) == null) {
				if ((svcNode = findNode(this.mainNode, 0, 14)) != null) {
					this.serviceNode = svcNode;
					this.fallbackMode = false;
				}
			} else {
				this.serviceNode = svcNode;
			}
			Attribute idAttribute;
			if (this.serviceNode != null && (idAttribute = this.serviceNode.findAttributeByName("c:service")) != null) {
				this.serviceId = idAttribute.getIndex();
			}
		}
		this.contentNode = findNode(this.root, 0, 39);
		if (this.contentNode != null) {
			this.detailNode = this.contentNode.firstChild();
		}
		this.sectionNode = findNode(this.root, 0, 26);
	}

	public static WbxmlElement findNode(WbxmlElement parentXmlNode, int startIndex, int tag) {
		return WbxmlElement.findChild(parentXmlNode, startIndex, tag);
	}

	private byte[] defaultKey = null;

	/**
	 * This orders null first and compares bytes as signed values. Arrays of different lengths
	 * always give 1, so here the result only serves as an equality test.
	 */
	private static int compareBytes(byte[] arrayA, byte[] arrayB) {
		if (arrayA == null) {
			return -1;
		}
		if (arrayB == null) {
			return 1;
		}

		if (arrayA.length != arrayB.length) {

			return 1;
		}
		for (int i = 0; i < arrayA.length; i++) {
			if (arrayA[i] > arrayB[i]) {
				return 1;
			}
			if (arrayA[i] < arrayB[i]) {
				return -1;
			}
		}
		return 0;
	}
}
