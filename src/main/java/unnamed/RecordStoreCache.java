package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 *  LRU cache that can handle images and other objects that support
 *  ObjectSerializer.writeObject(java.io.DataOutputStream, java.lang.Object)
 *  
 *  Stores data in a record store. Data is evicted when the cache size passes
 *  a given maximum, or when it reaches a predefined maximum age.
 */
public final class RecordStoreCache {

    /** the cache entries by key. keys are of arbitrary types */
    private Hashtable entries;

    /** the record ids in the record store by key. keys are of arbitrary type here too... */
    private Hashtable recordIds;

    /** entries ordered by last access time  */
    private EntryRing accessOrder;

    /** entries ordered by store time */
    private EntryRing ageOrder;

    /** maximum total size of cached data record store*/
    private long maxSize;

    /** current total store size */
    private int currentSize = 0;

    /** maximum age of entries in milliseconds */
    private long maxAge;

    /** holds the name of the record store */
    private String storeName;

    /** counts how often the record store was opened */
    private int openCount;
    
    /**
     * A failed load is only printed. The cache is still built, holding whatever load read before
     * it failed.
     */
    public RecordStoreCache( String storeName, long maxSize, long maxAge ) 
    {
        this.storeName = storeName;
	this.maxSize = maxSize;
	this.maxAge = maxAge;

        this.entries = new Hashtable(30);
        this.recordIds = new Hashtable(30);

        this.accessOrder = new EntryRing();
        this.ageOrder = new EntryRing();

	// load existing records, if any
	try {
	    load();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /** Get the maximum size of the record store */
    public final long getMaxSize()
    {
	return maxSize;
    }

    /** Get the maximum age of the entries in milliseconds*/
    public final long getMaxAge()
    {
	return maxAge;
    }

    /** Set maximum age of the entries in milliseconds. */
    public final synchronized void setMaxAge(long maxAge)
    {
	this.maxAge = maxAge;
	// A lower age limit takes effect at once, not at the next access.
	evictExpired();
    }

    /** Get current record store size in bytes */
    public final int getCurrentSize()
    {
	return currentSize;
    }

    /** save cache to the recordstore */
    public final synchronized void save() throws IOException, RecordStoreException
    {
	RecordStore rs = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
	long timeStamp = System.currentTimeMillis();
	Vector accessNodes = new Vector();
	Vector ageNodes = new Vector();

	// Record 1 holds this layout, which load reads back in the same order: the recordIds table,
	// then one key per entry in access order, then a key and Date pair per entry in age order.
	try {
	    // save record id table
	    ObjectSerializer.writeObject(out, recordIds);
	    
	    // save last acccess values
	    ListNode node = accessOrder.getFirst();
	    // Unlinking each written node makes getFirst return the next one. Both rings are empty
	    // when their loops end.
	    while (node != null) {
		// write value
		ObjectSerializer.writeObject(out, node.value);

		// unlink node
		node.unlink();
		accessNodes.addElement(node);
		node = accessOrder.getFirst();
	    }
	    
	    // save age values
	    node = ageOrder.getFirst();
	    while (node != null) {
		// save key and time stamp
		ObjectSerializer.writeObject(out, node.value);
		ObjectSerializer.writeObject(out, new Date(node.lastUsed));

		// unlink node
		node.unlink();
		ageNodes.addElement(node);
		node = ageOrder.getFirst();
	    }

	    // get output and store in record
	    byte[] data = baos.toByteArray();
	    // The store is not created here. Store and record 1 must already exist, which load
	    // ensures.
	    rs = RecordStore.openRecordStore(storeName, false);
	    rs.setRecord(1, data, 0, data.length);

	    String msg = "saving done after " + 
		(System.currentTimeMillis() - timeStamp) + " ms";

	} finally {
	    // relink the written nodes in their original order
	    for (int i = accessNodes.size() - 1; i >= 0; i--) {
		accessOrder.linkFirst((ListNode)accessNodes.elementAt(i));
	    }
	    for (int i = ageNodes.size() - 1; i >= 0; i--) {
		ageOrder.linkFirst((ListNode)ageNodes.elementAt(i));
	    }

	    try {
		out.close();
	    } catch (Exception e) {}
			
	    if (rs != null) {
		try {
		    rs.closeRecordStore();
		} catch (Exception e) {}
	    }
	}
    }

    /** load cache data from recordstore */
    private void load() throws IOException, RecordStoreException
    {
	// try to find any existing records
	RecordStore rs = null;
	ByteArrayInputStream  bais = null;
        DataInputStream in = null;

	try {
	    rs = openStore(storeName, true);
	    // In an empty store the first added record gets id 1 in RMS. That reserves id 1 for the
	    // table that save writes.
	    if (rs.getNumRecords() == 0) {
		// store never opened - create empty store now
		rs.addRecord(null, 0, 0);
		recordIds = new Hashtable(30);
	    } else {
		long timeStamp = System.currentTimeMillis();
		byte[] data = rs.getRecord(1);

		if (data != null) {
		    bais = new ByteArrayInputStream (data);
		    in = new DataInputStream (bais);

		    // read record id table
		    recordIds = (Hashtable)ObjectSerializer.readObject(in);

		    // load
		    int size = recordIds.size();
		    // Both loops read recordIds.size() keys, so the saved record must list every key
		    // exactly once in each section.
		    for (int i = 0; i < size; i++) {
			Object key = ObjectSerializer.readObject(in);

			int recordId = ((Integer)recordIds.get(key)).intValue();
			// The record size in bytes is kept as the entry's hash. removeEntry later subtracts
			// the same amount from currentSize.
			int hash = rs.getRecordSize(recordId);

			String msg = "last acces node" + i + ": " + key + ", size: " + hash;

			currentSize += hash;

			// create cache entry, without actual data
			// data will be loaded from rs when needed
			HashNode entry = new HashNode(null, hash);
			entries.put(key, entry);

			ListNode node = accessOrder.addLast(key);
			entry.newer = node;
		    }
		    
		    // load age values
		    int num = recordIds.size();
		    for (int i = 0; i < num; i++) {
			// read key, time stamp and node
			Object key = ObjectSerializer.readObject(in);
			long age = ((Date)ObjectSerializer.readObject(in)).getTime();

			String msg = "age node " + i + ": " + key + ", time stamp: " + age;

			HashNode entry = (HashNode)entries.get(key);

			// The saved age order runs newest first. Appending keeps it, so getLast still returns
			// the oldest entry.
			ListNode node = ageOrder.addLast(key);
			node.lastUsed = age;
			entry.older = node;
		    }
		}
		
		String msg = "loading done after " + 
		    (System.currentTimeMillis() - timeStamp) + " ms";
	    }
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (Exception e) {}
	    }

	    if (rs != null) {
		try {
		    rs.closeRecordStore();
		} catch (Exception e) {}
	    }
	}
    }

    /** Opens the record store and counts the opening. */
    private RecordStore openStore(String name, boolean create) throws RecordStoreException
    {
	// openCount only counts. Every operation opens and closes the store around its own work.
	openCount++;
	RecordStore rs = RecordStore.openRecordStore(name, create);
	
	return rs;
    }

    /**
     * Returns true if this cache contains the specified element.
     *
     * @param key possible key.
     * @return true if the object is the key of an entry in this cache.
     */
    public final synchronized boolean contains(Object key)
    {
        // Expired entries are dropped first, so contains never reports one.
        evictExpired();
	return entries.containsKey(key);
    }  

    /**
     * Gets an object from the cache.
     *
     * @param key key identifying the object to get.
     * @return the requested object or null if it wasn't found.
     */
    public final synchronized Object get(Object key) throws IOException
    {
        // Expired entries are dropped first, so get never returns one.
        evictExpired();
        HashNode entry = (HashNode)entries.get(key);
        if (entry == null) {
	    // entry not found
	    return null;
        }
        
        // got an entry, update stats
        entry.hits++;
        
        // Move link to the front of the queue.
        entry.newer.unlink();
        // The front of accessOrder is the most recently used entry. evictIfFull removes from the
        // back.
        accessOrder.linkFirst(entry.newer);
        
        // if the object is not yet in memory,
        // read from record store
        if (entry.value == null) {
            // Values loaded at startup are null and are read here on first use. The leading byte
            // picks the decoder: 0 for an image (written by putImage), 1 for ObjectSerializer
            // (written by put).
            ByteArrayInputStream bais = null;

            try {
                // readRecord throws NoSuchElementException when the key has no record id.
                byte[] data = readRecord(key);
                if (data == null) {
                    throw new IOException("record for " + key + " could not be read");
                }
                bais = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bais);
            
                // create object
                byte type = in.readByte();
                Object o = null;
                switch (type) {
                    case 0:
                        o = Image.createImage(in);
                        break;
                    case 1:
                        o = ObjectSerializer.readObject(in);
                        break;
                }
                entry.value = o;
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (Exception e) {}
                }
            }
        }
        
        String msg = "returning " + entry.value.getClass().getName();

        return entry.value;
    }  
    
    /**
     * Removes an object from the cache.
     *
     * @param key key identifying the object to remove.
     * @return the value that was removed or null if
     * it wasn't found.
     */
    public final synchronized Object remove(Object key) 
    {
        // remove from entry table
        HashNode entry = (HashNode)entries.get(key);
        if (entry == null) {
	    // entry not found
	    return null;
        }
        
        // The store is opened only for keys that are present. Any failure is printed and remove
        // returns null.
        RecordStore rs = null;
        try {
            rs = openStore(storeName, false);
            Object result = removeEntry(key, rs);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {}
            }
        }

        return null;
    }
    

    private Object removeEntry(Object key, RecordStore rs)
    {
        String msg = "removing " + key;

        HashNode entry = (HashNode)entries.get(key);
        if (entry == null) {
	    // entry not found
	    return null;
        }
        
        entries.remove(key);
        
        // unlink node
        entry.newer.unlink();
        entry.older.unlink();
        entry.older = null;
        entry.newer = null;
        
        // Example: an entry stored with 120 bytes lowers currentSize by 120.
        currentSize -= entry.hash;
        
        // remove from record store
        Integer recordIdInt = (Integer)recordIds.get(key);
        // If deleteRecord fails, the record id stays in recordIds. A later putRecord for the same
        // key then overwrites that record.
        if (recordIdInt != null) {
            try {
                rs.deleteRecord(recordIdInt.intValue());
                recordIds.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return entry.value;
    }
    
    /**
     * Clears the cache.
     * Removes all cached items.
     */
    public final synchronized void clear() 
    {
        RecordStore rs = null;
        try {
            rs = openStore(storeName, false);
            
            // remove all entries from recordstore
            Object[] keys = new Object[entries.size()];
            // Keys are copied first so that removeEntry does not remove from entries while entries
            // is being enumerated.
            int index = 0;
            Enumeration iter = entries.keys();
            while (iter.hasMoreElements()) {
                keys[index++] = iter.nextElement();
            }
                        
            for (int i = 0; i < keys.length; i++) {
                removeEntry(keys[i], rs);
            }

            // deep re-initialisation
            entries.clear();
            recordIds.clear();
            
            accessOrder.clear();
            accessOrder = new EntryRing();
            
            ageOrder.clear();
            ageOrder = new EntryRing();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {}
            }
        }
    }  

    /**
     * Puts an object in the cache.
     *
     * @param key key to assign to the cached object.
     * @param value value to cache. Should be serializeable.
     * @return the previous value for the key or null if
     * there wasn't one, or the given value if it is too large to be cached.
     */
    public final synchronized Object put(Object key, Object value) throws IOException {
        ByteArrayOutputStream baos = null;
        
        try {
            // convert object to binary representation
            baos = new ByteArrayOutputStream();
            // Type byte 1 tells get to decode the rest with ObjectSerializer.
            DataOutputStream out = new DataOutputStream(baos);

            // write object type
            out.writeByte(1);

            // write object itself
            ObjectSerializer.writeObject(out, value);
            byte[] data = baos.toByteArray();

            return putEntry(key, value, data);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {}
            }
        }
    } 
    
    public final synchronized Object putImage(Object key, Image image, byte[] data) 
    {
        // add object type byte at first position in data
        byte[] newData = new byte[data.length + 1];
        // Type byte 0 tells get to decode the rest with Image.createImage, so data must hold
        // encoded image bytes.
        newData[0] = 0;
        System.arraycopy(data, 0, newData, 1, data.length);
        return putEntry(key, image, newData);
    }
    

    private Object putEntry(Object key, Object value, byte[] binaryData)
    {
        // remove if already in cache
        Object result = remove(key);
        
        // Example: with maxSize 1000, data over 900 bytes is rejected. The old entry is already
        // removed and value is returned uncached. A maxSize of 0 or less skips this check.
        if (maxSize > 0 && binaryData.length > maxSize * 90 / 100) { 
	    String msg = "object with key " + key + " is to large to fit in cache. " + 
		"Size is " + binaryData.length;

            return value; 
	}
        
        currentSize += binaryData.length;
        
        HashNode entry = new HashNode(value, binaryData.length);
        entries.put(key, entry);
        
        // New entries go to the front of both rings, as most recently used and newest.
        ListNode node = accessOrder.addFirst(key);
                
        entry.newer = node;
        node = ageOrder.addFirst(key);
        // Age counts from this store time. get does not refresh it.
        node.lastUsed = System.currentTimeMillis();
        entry.older = node;
        
        //write binary data to record store
        putRecord(key, binaryData);
        
        evictIfFull();
        
        return result;
    }
    

    private void putRecord(Object key, byte[] data) 
    {
        RecordStore rs = null;
        try {
            rs = openStore(storeName, false);
            
            // check if record exists. if so update, if not add
            Integer id = (Integer)recordIds.get(key);
            // putEntry has already removed the key, so this branch is usually reached only when an
            // earlier deleteRecord failed.
            if (id != null) {
                rs.setRecord(id.intValue(), data, 0, data.length);
            } else {
                // create new record
                int recordId = rs.addRecord(data, 0, data.length);
                recordIds.put(key, new Integer(recordId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            removeEntry(key, rs);
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {}
            }
        }
    }

    
    private byte[] readRecord(Object key) 
    {
        RecordStore rs = null;
        Integer recordIdInt = (Integer)recordIds.get(key);
        
        // A key with no record id raises NoSuchElementException rather than returning null.
        if (recordIdInt == null) {
            throw new NoSuchElementException();
        }
        
        int recordId = recordIdInt.intValue();
        byte[] data = null;
        
        try {
            rs = openStore(storeName, false);
            
            // get raw data from recordstore
            data = rs.getRecord(recordId);
        } catch (Exception e) {
            // On a store failure the error is printed and null is returned.
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {}
            }
        }
        
        return data;
    }  
    /**
     * evicts the least recently used entries when the cache is nearly full
     */
    private void evictIfFull() 
    {
        // A maxSize of 0 or less turns off size eviction.
        if (maxSize <= 0) { 
	    return; 
        }
        // Example: with maxSize 1000, eviction starts at 970 bytes and trims down to 900 bytes.
        if (currentSize < maxSize * 97 / 100) {
	    return;
	}
        // Expired entries go first, and that alone may bring the size below the target.
        evictExpired();
        
        // evict down to 90%
        int evictSize = (int) (maxSize * 90) / 100;
        if (currentSize > evictSize) {
            RecordStore rs = null;
            
            try {
                rs = openStore(storeName, false);
                
                while (currentSize > evictSize) {
                    // The last node of accessOrder is the least recently used key.
                    removeEntry(accessOrder.getLast().value, rs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    try {
                        rs.closeRecordStore();
                    } catch (Exception e) {}
                }
            }
        }
    }

    /** Evicts old entries. */
    private void evictExpired()
    {
        // A maxAge of 0 or less turns off age eviction.
        if (maxAge <= 0) { 
	    return; 
        }
        
        // The last node of ageOrder is the oldest entry, since new entries are added at the front.
        ListNode lastNode = ageOrder.getLast();
        if (lastNode == null) {
	    return;
        }
        long expiredTimestamp = System.currentTimeMillis() - maxAge;
        // This early return avoids opening the store while the oldest entry is still fresh.
        // Example: maxAge 60000 at time 100000 expires entries stored before 40000.
        if (expiredTimestamp <= lastNode.lastUsed) {
	    return;
        }
        
        RecordStore rs = null;        
        try {
            rs = openStore(storeName, false);
            
            do {
                // Stops at the first fresh entry, because every node ahead of it is newer.
                if (expiredTimestamp <= lastNode.lastUsed) {
                    return;
                }
                // remove too old entry
                removeEntry(lastNode.value, rs);
                
                // get last node (size may be changed through removal)
                lastNode = ageOrder.getLast();
            } while (lastNode != null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {}
            }
        }
    }
    
    
    
}
