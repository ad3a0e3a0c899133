/*
 * Base for persisted entities identified by a string key, which is the only field it serializes
 * and the sole basis of equals and hashCode.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class KeyedEntity implements Persistable {

	protected String key;

	public void readFrom(DataInputStream in) {
		key = (String) ObjectSerializer.readObject(in);
	}

	public void writeTo(DataOutputStream out) {
		ObjectSerializer.writeObject(key, out);
	}

	/**
	 * Two keyed entities that share the same key are equal.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		} else if (!(anObject instanceof KeyedEntity)) {
			return false;
		} else if (key.equals(((KeyedEntity) anObject).key)) {
			return true;
		}

		return false;
	}


	public int hashCode() {
		// Agrees with equals: entities with equal keys give equal hash codes.
		return key.hashCode();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
