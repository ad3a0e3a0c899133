/*
 * Matches a Region against a parent id string, returning true when the string equals the region's
 * parent id. Any other argument types, including null, throw IllegalArgumentException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RegionFilter extends AbstractEqualitor {

	public boolean matches(Object a, Object b) {
		if (!(a instanceof Region)) {
			throw new IllegalArgumentException("[MscoGeoAreaParentIdEqualitor][equals()]" +
					"{o1 should be instanceof MscoGeoAreaParentIdEqualitor}");
		}
		if (!(b instanceof String)) {
			throw new IllegalArgumentException("[MscoGeoAreaParentIdEqualitor][equals()]" +
					"{o2 should be instanceof String}");
		}

		// equals is called on the string, so a region with a null parent id simply fails to match
		// instead of throwing.
		if (((String) b).equals(((Region) a).getParentId())) {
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
