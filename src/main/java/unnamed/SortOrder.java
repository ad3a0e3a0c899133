/*
 * Comparator for Brand, Promotion and Branch objects whose direction is fixed at construction:
 * sign is 1 for ascending and -1 for descending, and every non-zero result is sign or its
 * negation.
 */
package unnamed;

public class SortOrder extends AbstractComparator {

    int sign;

    public SortOrder(boolean descending) {
        if (descending) {
            sign = -1;
        } else {
            sign = 1;
        }
    }

    public int compare(Object a, Object b) {

        if (a instanceof Brand && b instanceof Brand) {

            Brand brandA = (Brand) a;
            Brand brandB = (Brand) b;

            // Brands compare on the primary key and fall back to the secondary key only on a tie;
            // for example, in ascending order primaries 3 and 5 give -1, and equal primaries with
            // secondaries 7 and 2 give 1.
            if (brandA.getPrimarySortKey() > brandB.getPrimarySortKey()) {
                return sign;
            } else if (brandA.getPrimarySortKey() < brandB.getPrimarySortKey()) {
                return -sign;
            } else if (brandA.getSecondarySortKey() > brandB.getSecondarySortKey()) {
                return sign;
            } else if (brandA.getSecondarySortKey() < brandB.getSecondarySortKey()) {
                return -sign;
            }
            return 0;
        } else if (a instanceof Promotion && b instanceof Promotion) {

            Promotion promoA = (Promotion) a;
            Promotion promoB = (Promotion) b;

            if (promoA.getSortKey() > promoB.getSortKey()) {
                return sign;
            } else if (promoA.getSortKey() < promoB.getSortKey()) {
                return -sign;
            }
            return 0;
        } else if (a instanceof Branch && b instanceof Branch) {
            Branch branchA = (Branch) a;
            Branch branchB = (Branch) b;
            if (branchA.getSortKey() > branchB.getSortKey()) {
                return sign;
            } else if (branchA.getSortKey() < branchB.getSortKey()) {
                return -sign;
            }
            return 0;
        }


        // Mixed or other types compare as equal, returning 0 instead of throwing.
        return 0;
    }
}
