/*
 * Encodes values as a one-byte type tag followed by the value's data, and reads them back by the
 * same tags. Strings, wrapper numbers, booleans, dates, vectors and hashtables are handled
 * directly, and the two containers recurse on each element. Storable and Persistable objects write
 * a class name and then their own fields. readObject looks that name up in the registry filled by
 * register before trying Class.forName, so register must run before reading any name that is not a
 * real class name.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ObjectSerializer {
	
	/* type tags */
	private static final int NULL = 			0x01;
	private static final int STRING = 		0x02;
	private static final int INTEGER = 		0x03;
	private static final int BOOLEAN = 		0x04;
	private static final int SHORT = 			0x05;
	private static final int DATE = 			0x7d;
	private static final int VECTOR = 			0x7e;
	private static final int HASHTABLE = 	0x7c;	
	private static final int OBJECT = 			0x7f;
	
	
	
	/**
	 * Maps the name an object writes to the class to create; it is made on the first register
	 * call, so it may be null.
	 */
	private static Hashtable classRegistry;
	public static void register(Storable objectType) { 
		if (classRegistry == null) { 
			classRegistry = new Hashtable();
		}
		
		// A second type with the same name replaces the first.
		classRegistry.put(objectType.getClassName(), objectType.getClass());
	}
	
	
	public static void writeObject(Object o, DataOutputStream out) {
		writeObject(out, o);
	}

	public static void writeObject(DataOutput out, Object o) {
		try {
			if (o == null) {
				out.writeByte(NULL);
			}
			else if (o instanceof String) {
				out.writeByte(STRING);
				out.writeUTF((String)o);
			} 
			else if (o instanceof Integer) {
				out.writeByte(INTEGER);
				out.writeInt(((Integer)o).intValue());
			}
			else if (o instanceof Boolean) {
				out.writeByte(BOOLEAN);
				out.writeBoolean(((Boolean)o).booleanValue());
			}
			else if (o instanceof Short) {
				out.writeByte(SHORT);
				out.writeShort(((Short)o).shortValue());
			}
			else if (o instanceof Date) {
				out.writeByte(DATE);
				out.writeLong(((Date)o).getTime());
			}
			else if (o instanceof Vector) {
				Vector v = (Vector)o;
				out.writeByte(VECTOR);
				int len = v.size();
				// The count is written as 16 bits and read back signed, so only sizes up to 32767
				// round-trip; hashtables use the same rule.
				out.writeShort(len);
				for (int i = 0; i < len; ++i) {
					writeObject(out, v.elementAt(i));
				}
			}
			else if (o instanceof Hashtable) {
				Hashtable h = (Hashtable)o;
				out.writeByte(HASHTABLE);
				out.writeShort(h.size());
				Object v = null, key = null;
				// Each entry is written key first, then value; readObject rebuilds the table
				// without depending on this order.
				for (Enumeration e = h.keys(); e.hasMoreElements(); ) {
					key = e.nextElement();
					writeObject(out, key);
					writeObject(out, h.get(key));
				}
			}
			else if (o instanceof Storable) {
				out.writeByte(OBJECT);
				out.writeUTF(((Storable)o).getClassName());
				((Storable)o).write(out);
			}
			else if (o instanceof Persistable) {
				out.writeByte(OBJECT);
				out.writeUTF(o.getClass().getName());
				((Persistable)o).writeTo((DataOutputStream)out);
			}
			else {
				throw new IllegalArgumentException(
					"Cannot serialize type: " + o.getClass().getName()
				);
			}
		}
		catch (Throwable e) {
			// Every failure, IOException from the stream included, leaves as an undeclared
			// exception.
			throw sneakyThrow(e);
		}
	}

	public static Object readObject(DataInput in) {
		try {
			// readByte is signed, which still matches because every tag is below 0x80.
			int typeCode = in.readByte();
			switch (typeCode) {
			case NULL: 		
				return null;
				
			case STRING: 	
				return in.readUTF();
				
			case INTEGER: 
				return new Integer(in.readInt());
				
			case BOOLEAN: 
				if (in.readBoolean())
					return new Boolean(true);
				else
					return new Boolean(false);
				
			case SHORT:
				return new Short(in.readShort());
				
			case DATE:
				return new Date(in.readLong());	
				
			case VECTOR:
				int vlen = in.readShort();
				Vector v = new Vector(vlen);
				for (int i = 0 ; i < vlen; ++i) {
					v.addElement(readObject(in));
				}
				return v;	
					
			case HASHTABLE:
				int hlen = in.readShort();
				Hashtable h = new Hashtable();
				Object key = null, value = null;
				for (int i = hlen - 1 ; i >= 0; --i) {
					key = readObject(in);
					value = readObject(in);
					h.put(key, value);
				}
				return h;
			case OBJECT:
				String className = in.readUTF();
				
				Class objectClass = null;
				if (classRegistry != null) { 
					objectClass = (Class)classRegistry.get(className);
				}
				if (objectClass == null) { 
					objectClass = Class.forName(className);
				}
				
				Object object = null;
				// The class needs a public no-argument constructor; its fields are then filled
				// from the stream.
				object = objectClass.newInstance();
				if (object instanceof Persistable) {
					((Persistable)object).readFrom((DataInputStream)in);
				} else {
					((Storable)object).read(in);
				}
				return object;
			
			default:
				throw new IllegalArgumentException(
					"Cannot deserialize type: " + typeCode
				);
			}
		} 
		catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the erased T lets a checked exception pass without a throws clause; the
		// RuntimeException return type lets callers write throw sneakyThrow(e), though the method
		// never returns.
		throw (T) thrown;
	}
}
