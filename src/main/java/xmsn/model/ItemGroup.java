/*
 * Holds a numbered, named group of Item2 entries in a Vector. Entries are inserted at the position
 * that ContactList2.findSortedIndex gives for each entry's display text. The group also carries a
 * sort order and a flag byte in which bit 1 marks hidden and bit 2 collapsed.
 */
package xmsn.model;

import java.util.Vector;

final public class ItemGroup {
	private int id;
	private Vector items;

	private byte flags;
	private String name;
	private int sortOrder = 0;

	public final int getId() {
		return id;
	}

	protected final Vector getItems() {
		return items;
	}

	public final String getName() {
		return name;
	}

	protected final int getSortOrder() {
		return sortOrder;
	}

	protected final byte getFlags() {
		return flags;
	}

	protected final int getCount() {
		return items.size();
	}

	protected final void setFlags(final byte flagz) {
		flags = flagz;
	}

	public final int addItem(final Item2 item) {
		if (item == null) {
			return -2;
		}
		// indexOf compares with equals, which Item2 leaves as identity, so the same object is
		// rejected with -1 but a different entry with equal text is still added.
		if (items.indexOf(item) == -1) {
			final String s;
			if ((s = item.getDisplayText()) != null) {
				final int i = ContactList2.findSortedIndex(items,s);
				items.insertElementAt(item, i);
			}
			return 0;
		}
		return -1;
	}

	protected final int removeItem(final Item2 item) {
		if (item == null) {
			return -2;
		}
		items.removeElement(item);
		return 0;
	}

	public final void setSortOrder(final int order) {
		sortOrder = order;
	}

	public final void setHidden(final boolean isHidden) {
		if (isHidden) {
			flags |= 1;
		} else {
			// -2 is ~1, and -3 below is ~2, so each call clears only its own bit.
			flags &= -2;
		}
	}

	public final void setCollapsed(final boolean isCollapsed) {
		if (isCollapsed) {
			flags |= 2;
		} else {
			flags &= -3;
		}
	}

	public final void setName(final String text) {
		name = text;
	}

	public ItemGroup(final int id1, final boolean isHidden, final boolean isCollapsed, final String text) {
		sortOrder = 0;
		id = id1;
		setHidden(isHidden);
		setCollapsed(isCollapsed);
		name = text;
		items = new Vector(10, 10);
	}

	/**
	 * Leaves name null and flags 0, so the group starts neither hidden nor collapsed.
	 */
	public ItemGroup(final int id2) {
		sortOrder = 0;
		id = id2;
		items = new Vector(10, 10);
	}
}
