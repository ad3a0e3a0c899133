/*
 * Orders any two objects by their hashCode values, returning -1, 0 or 1.
 */
package unnamed;

public class HashCodeComparator extends AbstractComparator {

	public int compare(Object entityA, Object entityB) {
		if (entityA.hashCode() > entityB.hashCode()) {
			return 1;
		} else if (entityA.hashCode() < entityB.hashCode()) {
			return -1;
		}

		return 0;
	}

}
