/*
 * Keeps string settings in a single lazily created instance. They are backed by record 1 of the
 * record store "Store", stored as an int count followed by that many UTF key and value pairs. The
 * constructor loads that record, and the typed getters read through getString, which falls back to
 * the MIDlet's application properties and caches what it finds. The typed putters mark the table
 * dirty so that save writes every cached entry back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Preferences {
	private static Preferences instance;
	
	private MIDlet midlet;
	private Hashtable values = new Hashtable();
	/**
	 * Set by put; save writes nothing while it is false unless the caller forces it.
	 */
	private boolean dirty = false;
	
	private Preferences(final MIDlet midlet) throws IOException, RecordStoreException {
		this.midlet = midlet;
		
		load();
	}
	
	public static void release() {
		instance.values.clear();
		instance.values = null;
		instance.midlet = null;
		instance = null;
	}
	
	/**
	 * Only "true" or "1" read as true; any other stored text is false, and a missing key gives the
	 * default.
	 */
	public final boolean getBoolean(final String key, final boolean acquiesce) {
		final String string = getString(key);
		
		if (string != null) {
			return ((string.equals("true")) || (string.equals("1")));
		} else {
			return acquiesce;
		}
	}
	
	public synchronized static Preferences getInstance(final MIDlet midlet) throws IOException, RecordStoreException {
		if (instance == null) {
			instance = new Preferences(midlet);
		}
		
		return instance;
	}
	
	/**
	 * A missing or unparsable value gives the default.
	 */
	public final int getInt(final String key, final int acquiesce) {
		final String string = getString(key);

		if (string != null) {
			try {
				return Integer.parseInt(string);
			} catch (final NumberFormatException nfe) {
			}
		}

		return acquiesce;
	}
	
	/**
	 * An application property found here is cached in values, so a later save also writes it into
	 * the store.
	 */
	private synchronized String getString(final String key) {
		String string = (String) values.get(key);
		
		if ((string == null) && (midlet != null)) {
			string = midlet.getAppProperty(key);
			if (string != null) {
				values.put(key, string);
			}
		}
		
		return string;
	}
	
	private synchronized void load() throws IOException, RecordStoreException {
		RecordStore store = null;
		ByteArrayInputStream tokenStream = null;
		DataInputStream dataStream = null;
		
		dirty = false;
		values.clear();
		
		try {
			store = RecordStore.openRecordStore("Store", true);
			
			// A new store gets an empty first record so that save, which opens the store without
			// creating it and overwrites record 1, has a record to replace.
			if (store.getNumRecords() == 0) {
				store.addRecord(null, 0, 0);
			} else {
				byte[] buffer = store.getRecord(1);
				
				if (buffer != null) {
					tokenStream = new ByteArrayInputStream(buffer);
					dataStream = new DataInputStream(tokenStream);
					
					for (int count = dataStream.readInt(); count-- > 0; ) {
						String key = dataStream.readUTF();
						String value = dataStream.readUTF();
						
						values.put(key, value);
					}
				}
			}
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (final Exception e) {
				}
			}
			
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (final Exception e) {
				}
			}
		}
	}
	
	public final void putBoolean(final String key, final boolean value) {
		put(key, value ? "true" : "false");
	}
	
	public final void putInt(final String key, final int value) {
		put(key, Integer.toString(value));
	}
	
	/**
	 * Refuses only the call where both key and value are null; otherwise it stores the pair and
	 * marks the table dirty.
	 */
	private synchronized boolean put(final String key, final String value) {
		int invalid = 0;
		if (key == null) {
			invalid++;
		}
		
		if (value == null) {
			invalid++;
		}
		
		if (invalid == 2) {
			return false;
		}
		
		values.put(key, value);
		
		dirty = true;
		return true;
	}
	
	/**
	 * Passing true writes even when nothing has changed. The whole table is serialized first, and
	 * then record 1 is overwritten.
	 */
	public final synchronized void save(final boolean acquiesce) throws IOException, RecordStoreException {
		if ((dirty == false) && (acquiesce == false)) {
			return;
		}
		
		RecordStore store = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			dataStream.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
				final String key = (String) e.nextElement();
				final String value = values.get(key).toString();
				
				dataStream.writeUTF(key);
				dataStream.writeUTF(value);
			}
			
			byte[] buffer = byteStream.toByteArray();
			store = RecordStore.openRecordStore("Store", false);
			store.setRecord(1, buffer, 0, buffer.length);
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (final Exception e) {
				}
			}
			
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (final Exception e) {
				}
			}
		}
	}
}
