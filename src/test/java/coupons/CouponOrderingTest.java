package coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import unnamed.Brand;
import unnamed.CommandList;
import unnamed.ItemComparator;
import unnamed.ItemEnumerator;
import unnamed.Promotion;
import unnamed.Region;
import unnamed.RegionFilter;
import unnamed.ShopIdEqualitor;
import unnamed.ShopVponAssociation;
import unnamed.SortOrder;
import unnamed.VponIdEqualitor;

/** The coupon lists' sort orders and equalitors, as DiscountListForm uses them. */
public class CouponOrderingTest {

    @Test
    public void brandsSortByPrimaryThenSecondaryKeyAndDropDuplicateKeys() {
        CommandList brands = new CommandList();
        brands.add(brand("a", 1, 9));
        brands.add(brand("b", 3, 1));
        brands.add(brand("c", 1, 10));
        brands.add(brand("b", 0, 0));
        brands.sort(new SortOrder(true), new ItemComparator());
        assertEquals(3, brands.size());
        assertEquals("b", ((Brand) brands.elementAt(0)).getKey());
        assertEquals(3, ((Brand) brands.elementAt(0)).getPrimarySortKey());
        assertEquals("c", ((Brand) brands.elementAt(1)).getKey());
        assertEquals("a", ((Brand) brands.elementAt(2)).getKey());
    }

    @Test
    public void promotionsSortAscendingAndEqualKeysKeepTheirOrder() {
        CommandList promotions = new CommandList();
        promotions.add(promotion("x", 5));
        promotions.add(promotion("y", 2));
        promotions.add(promotion("z", 5));
        promotions.sort(new SortOrder(false), new ItemComparator());
        assertEquals("y", ((Promotion) promotions.elementAt(0)).getKey());
        assertEquals("x", ((Promotion) promotions.elementAt(1)).getKey());
        assertEquals("z", ((Promotion) promotions.elementAt(2)).getKey());
    }

    @Test
    public void equalitorsMatchTheirIdAndRefuseOtherTypes() {
        ShopVponAssociation link = new ShopVponAssociation() {{ shopId = "s1"; vponId = "v1"; }};
        assertTrue(new VponIdEqualitor().matches(link, "v1"));
        assertFalse(new VponIdEqualitor().matches(link, "s1"));
        assertTrue(new ShopIdEqualitor().matches(link, "s1"));
        assertTrue(new ItemComparator().matches(brand("k", 0, 0), "k"));
        try {
            new ItemComparator().matches(link, "k");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        CommandList regions = new CommandList();
        regions.add(region("886001", "886"));
        regions.add(region("886002", "886"));
        regions.add(region("886001001", "886001"));
        ItemEnumerator children = regions.filter(new RegionFilter(), "886");
        assertEquals("886001", ((Region) children.nextElement()).getCode());
        assertEquals("886002", ((Region) children.nextElement()).getCode());
        assertFalse(children.hasMoreElements());
        assertNull(regions.filter(new RegionFilter(), "999"));
    }

    private static Brand brand(final String k, final int primary, final int secondary) {
        return new Brand() {{ key = k; primarySortKey = primary; secondarySortKey = secondary; }};
    }

    private static Promotion promotion(final String k, final int sort) {
        return new Promotion() {{ key = k; sortKey = sort; }};
    }

    private static Region region(final String c, final String parent) {
        return new Region() {{ code = c; parentId = parent; }};
    }
}
