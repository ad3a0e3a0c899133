/*
 * Keeps a user's contacts in step with a remote PIM service, reached through the inherited
 * identity. checkVersion reads the server's revision and date. upload sends contacts as vCard 2.1
 * text inside an addressBook XML document and stores the revision the server returns. download
 * fetches an XML document and decodes its contacts in the requested format, optionally importing
 * them into a ContactList. The revision and last sync time are persisted after SyncItem's own
 * fields.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

import org.kxml2.io.KXmlSerializer;

public final class PimService
extends SyncItem
implements Storable{
	/**
	 * -1 until a revision has been fetched or returned by the server.
	 */
	private int revision;
	private Date lastSync;
	
	/**
	 * Used when readObject creates the class; lastSync stays null until read fills it.
	 */
	public PimService() { 
		super("");
		revision = -1;
	}
	
	public PimService(String userName) { 
		super(userName);
		
		revision = -1;
		lastSync = new Date(0);
	}
	
	// Revision and Timestamp of server contents
	public final int checkVersion() throws IOException {
		// Sends the settings text and icon; a null reply becomes an IOException.
		String response = (String)identity.call(
				"PIM.getVersion", 
				new Object[] {
						settings.getText(),
						settings.getIcon()
				}
		);
		if (response == null) { 
			throw new IOException();
		}
		
		Slot xml = new Slot();
		xml.setInput(new StringCharReader(response));
		xml.require(0, null, null);
		xml.nextTag();
		xml.require(2, null, "PIM");
		
		// Both attributes must be present and numeric or parsing throws; date is in milliseconds.
		int fetchedRevision = Integer.parseInt(xml.getAttributeValue(null, "version"));
		long ts = Long.parseLong(xml.getAttributeValue(null, "date"));
		Date fetchedDate = new Date(ts);
		
		// A change in either value replaces both, so after the call the fields match the server.
		if (fetchedRevision != revision ||
			fetchedDate.getTime() != lastSync.getTime()) {
			revision = fetchedRevision;
			lastSync = fetchedDate;
		}
		
		return revision;
	}
	public final int getRevision() {
		return revision;
	}
	public final Date getLastSync() {
		return lastSync;
	}
	
  public final void upload(Vector contacts) throws IOException, PIMException { 
  	ByteArrayOutputStream store = new ByteArrayOutputStream();
  	
  	KXmlSerializer xml = new KXmlSerializer();
  	xml.setOutput(new OutputStreamWriter(store, "UTF-8"));
  	writeVCards(contacts, xml, !true);
  	// Flush before copying the buffer, or output still held by the writer would be missing.
  	xml.flush();
  	String data = new String(store.toByteArray(), "UTF-8");
  	
  	String text = settings.getText();
  	String icon = settings.getIcon();
  	String title = settings.getTitle();
  	String url = settings.getUrl();
  	boolean force = true;
  	
  	// Arguments are text, icon, title, url, the XML document and the force flag; the reply must be
  	// an Integer, which becomes the new revision.
  	this.revision = ((Integer)identity.call(
  			"PIM.upload", new Object[] {
  				text, icon, title, url, data, new Boolean(force)	
  			})).intValue();
  	
  	// The local clock, not the server's date, is recorded as the sync time.
  	this.lastSync = new Date(System.currentTimeMillis());
  }
  
  public final Contact[] download(ContactList contactList, boolean crlf, String format) {
  	try{
	  	String text = settings.getText();
  		String icon = settings.getIcon();
  		String title = settings.getTitle();
  		String url = settings.getUrl();
  		int isRemoteCall = -1;
	  	String response = (String)identity.call(
	  			"PIM.download", 
	  			new Object[] {
	  				text, icon, 
	  				new Integer(isRemoteCall), title, url, format
	  		}
	  	);
	  	if (response == null) { 
				throw new IOException();
			}
			
			Slot xml = new Slot();
			xml.setInput(new StringCharReader(response));
			xml.require(0, null, null);
			boolean eof = false;
			Contact[] result = null;
			
			// Scans until the document ends or the PIM element closes. A PIM start tag hands the
			// parser to the decoder for the format, so result stays null if no PIM element
			// arrives.
			do { 
				switch (xml.next()) { 
				case 1:
					eof = true;
					break;
				case 2:
					if ("PIM".equals(xml.getName()) ) {
						if ("VCARD/2.1".equals(format)) {
							result = parseVCards(xml, contactList, crlf);
						} else if ("VCARDXEP/0054".equals(format)) {
							result = parseAddressBook(xml, contactList);
						} else {
							// Any other format fails, and like every error here it is rethrown
							// unchecked.
							throw new PIMException("Unsupported VCard format: " + format);
						}
					}
					break;
					
				case 3:
					if ("PIM".equals(xml.getName()) )
						eof = true;
					break;
				}
			}while (!eof);
	  	return result;
  	} catch (Throwable e) { 
  		throw sneakyThrow(e);
  	}
  }

	private static void writeVCards(Vector contacts, KXmlSerializer xml, boolean crlf) throws IOException, PIMException {
		  	xml.startTag(null, "addressBook");
		  		xml.attribute(null, "dataformat", "VCARD/2.1");
		  		int size = contacts.size();
		  		for(int i = 0; i < size; ++i) { 
		  			Contact contact = (Contact)contacts.elementAt(i);
		  			
		  			ByteArrayOutputStream store = new ByteArrayOutputStream(); 	
		  			VCardCodec.writeVCard(contact, store, "UTF-8", "VCARD/2.1");

		  			xml.startTag(null, "vcard");
		  			// Each contact becomes one vcard element holding its vCard 2.1 encoding as
		  			// UTF-8 text.
		  			xml.text(new String(store.toByteArray(), "UTF-8"));
		  			xml.endTag(null, "vcard");
		  		}
		  	xml.endTag(null, "addressBook");
	}
	
	private static Contact[] parseVCards(Slot xml, ContactList contactList, boolean crlf){
		try {
			Vector contacts = new Vector();
			boolean eof = false;
			
			do { 
				switch (xml.next()) { 
				case 1:
					eof = true;
            break;
				case 2:
					if ("vcard".equals(xml.getName()) ) {
						// Only a token of type 5 is decoded; a vcard element that starts any other
						// way is skipped.
						if (xml.nextToken() == 5) {
							String vcard = xml.getText();
							
							// Puts a carriage return before every line feed, so A\nB becomes
							// A\r\nB.
							if (crlf) {
								StringBuffer buffer = new StringBuffer();
								for(int i = 0; i < vcard.length(); ++i) {
									char ch = vcard.charAt(i);
									if (ch == '\n') {
										buffer.append('\r');
									}
									buffer.append(ch);
								}
								vcard = buffer.toString();
							}
							
							ByteArrayInputStream input = new ByteArrayInputStream(vcard.getBytes("UTF-8"));
							PIMItem[] decodedItems = PIM.getInstance().fromSerialFormat(
									input, "UTF-8");
							
							// Only the first decoded item of each vCard is kept; when a
							// ContactList is given, it is replaced by the imported copy.
							contacts.addElement(decodedItems[0]);
							if (contactList != null) 
								contacts.setElementAt(
									contactList.importContact(
										(Contact)decodedItems[0]
									), 
									contacts.size() - 1 
								);
						}
					}
					break;
				case 3:
					if ("addressBook".equals(xml.getName())) 
						eof = true;
            break;
				}
			}while (!eof);
			
			Contact[] results = new Contact[contacts.size()];
			contacts.copyInto(results);
			return results;
			
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	private static Contact[] parseAddressBook(Slot xml, ContactList contactList) throws PIMException {
		boolean eof = false;
		Contact[] results = null;
		do { 
			switch (xml.next()) { 
			case 1:
				eof = true;
				break;
         
			case 2:
				if ("addressBook".equals(xml.getName())) {
					// Decoding the whole address book is left to VCardCodec; results stays null if
					// no addressBook element opens.
					results = VCardCodec.parseContacts(xml, contactList);
				}
				break;

			case 3:
				if ("addressBook".equals(xml.getName())) 
					eof = true;
				break;
			}
		}while (!eof);
    
		return results;
	}
	
	/* * * * * Serializable Implementation * * * * */
	
	public final void read(DataInput in) throws IOException {
		super.read(in);

		// Must read in the order write uses: SyncItem's fields, then the revision, then the date,
		// which may come back null.
		revision = ((Integer)ObjectSerializer.readObject(in)).intValue();
		lastSync = (Date)ObjectSerializer.readObject(in);
	}
  
	public final void write(DataOutput out){
		super.write(out);

		ObjectSerializer.writeObject(out, new Integer(revision));
		ObjectSerializer.writeObject(out, lastSync);
	}
	
	public final String getClassName() {
		// This name is stored in the stream and used for the registry lookup on reading, so saved
		// data depends on it staying the same.
		return "com.zenvilor.micro.xlive.PIMServie";
	}

	public final Object invokeRemote(String member, Object[] args) {
		throw new RuntimeException("Not supported yet.");
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
