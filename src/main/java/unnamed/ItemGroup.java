/*
 * Keeps a numbered group of distinct Contact objects, with an owner reference, in a Vector that
 * starts at three slots and grows by three.
 */
package unnamed;

import java.util.Vector;

public final class ItemGroup
{
    public Vector items;
    public int id;
    public MessageQueue owner;

    public ItemGroup(int id)
    {
        this.id = id;
        items = new Vector(3, 3);
    }

    public final void addItem(Contact object)
    {

        if (object == null)
        {
            return;
        }

        // Null Contacts and ones already present, by equals, are ignored.
        if (items.indexOf(object) == -1)
        {
            items.addElement(object);
        }

    }

    /**
     * Compares the argument with each Contact's id field.
     */
    public final boolean hasItemOfType(int type)
    {
        int size = items.size();

        for (int i = 0; i < size; i = i + 1)
        {
            Contact item = (Contact) items.elementAt(i);
            if (item.id == type)
            {
                return true;
            }
        }

        return false;
    }

    public final int getItemCount()
    {
        return items.size();
    }

    public final void removeItem(Contact object)
    {
        items.removeElement(object);
    }

}
