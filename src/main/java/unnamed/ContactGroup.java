package unnamed;

import java.util.Vector;

public final class ContactGroup {

	/**
	 Refers to the group ID.
	 */
	public int groupId;

	public String groupName;

	public Vector items;

	// Bit 0 marks the group as expanded, bit 1 marks it as hidden.

	public byte flags;
	
	public int x;

	public ContactGroup(int groupID) {
		x = 0;
		this.groupId = groupID;
		items = new Vector(10, 10);
	}

	// Adds a contact item to the group, keeping the items sorted.
	public final int addItem(Contact item)
	{
		String phoneNumber;
		if (item == null) return -2;

		if (items.indexOf(item) == -1) {
			if ((phoneNumber = item.getDisplayName()) != null) {
				int index = RosterStore.findInsertIndex(items, phoneNumber);
				items.insertElementAt(item, index);
			}
			return 0;

		} else {
			return -1;
		}
	}

	public final int getItemCount()
	{
		return items.size();
	}

	// Removes a contact item from this contact group.
	public final int removeItem(Contact contact)
	{
		if (contact == null) return -2;
		items.removeElement(contact);
		return 0;
	}

	public final void setExpanded(boolean isExpanded)
	{
		if (isExpanded) {
			flags = (byte)(flags | 1); // Expanded value (1)
		} else {
			flags = (byte)(flags & 254); // Minimized value (0)
		}
	}

	public final void setHidden(boolean isHidden)
	{
		if (isHidden) {
			flags = (byte)(flags | 2); // Hidden value (2)
		} else {
			flags = (byte)(flags & 253); // Shown value (0)
		}
	}
}
