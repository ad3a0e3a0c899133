/*
 * Equality test that matches a KeyedEntity against a plain String key, and throws
 * IllegalArgumentException for any other argument types.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ItemComparator extends AbstractEqualitor {


	/**
	 * Argument order matters: a must be the entity and b the key; swapping them throws.
	 */
	public boolean matches(Object a, Object b) {

		if (!(a instanceof KeyedEntity)) {
			throw new IllegalArgumentException("[MscoStrIdEntityIdEqualitor][equals()]" +
					"{o1 should be instanceof MscoStrIdEntity}");
		}
		if (!(b instanceof String)) {
			throw new IllegalArgumentException("[MscoStrIdEntityIdEqualitor][equals()]" +
					"{o2 should be instanceof String}");
		}

		// A null key on the entity throws NullPointerException here.
		if (((KeyedEntity) a).getKey().equals(b)) {
			return true;
		}

		return false;
	}

    public void readFrom(DataInputStream in) {
        super.readFrom(in);
    }

    public void writeTo(DataOutputStream out) {
        super.writeTo(out);
    }
}
