/*
 * Keeps string settings per store name and persists them to record 1 of an RMS store. The store is
 * read on creation, reads fall back to the MIDlet's application properties, and puts only change
 * memory. save writes the whole map back as an int count followed by that many UTF key and value
 * pairs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class SettingsStore
{
  /**
   * One instance per store name. getInstance is synchronized on the class, and the midlet passed
   * on later calls is ignored.
   */
  private static Hashtable instances = new Hashtable();

  private MIDlet midlet;
  private String storeName = null;

  private Hashtable properties = new Hashtable();

  private boolean dirty = false;

  public static synchronized SettingsStore getInstance(MIDlet midlet, String name)
  {
    SettingsStore dataStore = null;

    if (!instances.containsKey(name)) {
      dataStore = new SettingsStore(midlet, name);
      instances.put(name, dataStore);
    } else {
      dataStore = (SettingsStore)instances.get(name);
    }

    return dataStore;
  }

  private SettingsStore(MIDlet midlet, String name) {
    this.midlet = midlet;

    this.storeName = name;

    load();
  }
  // Falls back to the application properties and caches what it finds there.
  private synchronized String getProperty(String key) {
    String prop = (String)this.properties.get(key);

    // An application property found here enters the map, so a later save writes it to the store as
    // well.
    if ((prop == null) && (this.midlet != null) && (((prop = this.midlet.getAppProperty(key)) != null)))
    { this.properties.put(key, prop);
    }
    return prop;
  }

  // A missing key reads as the given default.
  public final boolean getBoolean(String key, boolean defaultValue)
  {
    String prop = getProperty(key);
    if (prop != null) {
      // Only "true" or "1" read as true; any other stored text reads as false.
      if ((prop.equals("true")) || (prop.equals("1"))) {
        return true;
      }
      return false;
    }
    return defaultValue;
  }

  public final int getInt(String key, int defaultValue)
  {
    String str = getProperty(key);
    if (str != null) {
      try {
        // Text that does not parse as an int gives the default.
        return Integer.parseInt(str);
      }
      catch (NumberFormatException e)
      {
      }
    }
    return defaultValue;
  }

  public final String getString(String key, String defaultValue)
  {
    String str = getProperty(key);
    if (str != null)
      return str.toString();
    return defaultValue;
  }

  private synchronized void load()
  {
    try
    {
      RecordStore store = null;
      DataInputStream in = null;
      this.dirty = false;

      // Clears the map first, so only what the record holds remains after loading.
      this.properties.clear();
      try
      {
        store = RecordStore.openRecordStore(this.storeName, true);

        // A new store gets an empty record, which becomes record 1, so save's setRecord(1, ...)
        // has a target. A zero-length record returns null here and nothing is read.
        if (store.getNumRecords() == 0) {
          store.addRecord(null, 0, 0);
        }
        else {
          byte[] bytes = null;

          if ((bytes = store.getRecord(1)) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            in = new DataInputStream(byteStream);

            int count = in.readInt();

            while (count-- > 0) {
              String str = in.readUTF();
              String str2 = in.readUTF();

              // If a key appears twice, the later pair wins.
              this.properties.put(str, str2);
            }
          }
        }
      }
      finally
      {
        if (in != null) {
          try {
            in.close();
          }
          catch (Exception e) {
          }
        }
        if (store != null)
          try {
            store.closeRecordStore();
          }
          catch (Exception e) {
          }
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public final synchronized void save(boolean flush)
  {
    try
    {
      // Nothing is written unless a put happened since load.
      if (!this.dirty) {
        return;
      }

      RecordStore store = null;
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteOut);
      try
      {
        out.writeInt(this.properties.size());
        Enumeration keys = this.properties.keys();
        while (keys.hasMoreElements()) {
          String str = (String)keys.nextElement();
          String str2 = this.properties.get(str).toString();
          out.writeUTF(str);
          out.writeUTF(str2);
        }

        byte[] data = byteOut.toByteArray();
        // Opens without creating, so the store is expected to exist from load. Record 1 is
        // replaced with the whole map.
        store = RecordStore.openRecordStore(this.storeName, false);
        store.setRecord(1, data, 0, data.length);
      }
      finally {
        if (out != null) {
          try {
            out.close();
          } catch (Exception e) {
          }
        }
        if (store != null)
          try {
            store.closeRecordStore();
          }
          catch (Exception e) {
          }
      }
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public final void putBoolean(String key, boolean value) {
    // Writes "true" or "false", which getBoolean reads back.
    putString(key, value ? "true" : "false");
  }

  public final void putInt(String key, int value) {
    putString(key, Integer.toString(value));
  }

  public final synchronized boolean putString(String key, String value)
  {
    // Returns false only when both the key and the value are null.
    if ((key == null) && (value == null)) {
      return false;
    }

    this.properties.put(key, value);
    this.dirty = true;
    return true;
  }

  // Rethrows any throwable without the caller having to declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    throw (T) t;
  }
}
