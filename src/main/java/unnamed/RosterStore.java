/*
 * Keeps the in-memory roster: a list of contacts sorted by display name and a list of contact
 * groups, both built or updated from parsed WBXML elements. parseContact and applyPresence look an
 * entry up by the id in attribute 5, update it if found, or create and insert a new one. A
 * contact's group membership is rebuilt by updatePresences followed by linkContact. Sorted
 * insertion for both lists goes through findInsertIndex, which gives the right position only if
 * the list is already in case-insensitive order.
 */
package unnamed;

import java.util.Vector;

import app.wbxml.WbxmlElement;

public final class RosterStore {
    /**
     * revision and baseRevision are only written together, by setRevision.
     */
    public int revision = 0;

    public int baseRevision = 0;

    /**
     * Holds ContactGroup entries; applyPresence inserts them sorted by groupName, and findPresence
     * searches them linearly by groupId.
     */
    public Vector presences;
    public Vector contacts;

    public RosterStore() {
        // The capacity and growth values only size the backing arrays and put no limit on the
        // number of entries.
        this.contacts = new Vector(30, 30);
        this.presences = new Vector(5, 5);
    }

    /**
     * Returns null without touching the roster when xml is null, lacks attribute 5, or names an
     * unknown id while onlyExisting is true; otherwise returns the updated or newly created
     * contact.
     */
    public final Contact parseContact(WbxmlElement xml, final boolean onlyExisting) {
        Contact item = null;
        
        String notice = null;
        String direction = null;
        boolean isNew = false;
        int property = 0;
        int mask = 1;
        int id = 0;
        if (xml == null) return null;
        if (xml.findAttribute(5) == null) return null;
        id = xml.findAttribute(5).asInt();
        item = this.findContactById(id);
        if (item == null && onlyExisting) return null;
        if (item == null) {
            item = new Contact();
            item.id = id;
            isNew = true;
        }
        // Attribute 6 and the three named flags are copied only when present, so an update that
        // omits them keeps the contact's earlier values.
        if (xml.findAttribute(6) != null) item.changeNumber = xml.findAttribute(6).asInt();
        if (xml.findAttributeByName("mc:propertyupdates") != null) item.setPropertyUpdates(xml.findAttributeByName("mc:propertyupdates").asBoolean());
        if (xml.findAttributeByName("mc:presenceupdates") != null) item.setPresenceUpdates(xml.findAttributeByName("mc:presenceupdates").asBoolean());
        if (xml.findAttributeByName("mc:mobileenabled") != null) item.setMobileEnabled(xml.findAttributeByName("mc:mobileenabled").asBoolean());
        // The xml parameter is reused as the child cursor; children with any other token id are
        // ignored.
        for (xml = xml.firstChild(); xml != null; xml = xml.nextSibling())
            switch (xml.tokenId) {
            case 5:
                item.name = xml.getStringValue();
                break;
            case 6:
                item.setNickName(xml.getStringValue());
                break;
            case 9:
                // Membership is replaced, not merged: the contact is first taken out of every
                // group, then added to each listed group, e.g. a list of 3 and 7 leaves it only in
                // groups 3 and 7.
                final int[] assignment = xml.decodeIntList();
                this.updatePresences(item);
                this.linkContact(item, assignment);
                break;
            case 10:
                // Value 1 allows and 2 disallows; any other value leaves mask unchanged, which is
                // 1 unless an earlier element with token 10 in this contact set it to 0.
                if ((property = xml.getIntValue()) == 1) mask = 1;
                else if (property == 2) mask = 0;
                item.setAllowed(mask != 0);
                break;
            }
        // A new contact is inserted only after its children are read, so its sort position uses
        // the name just parsed.
        if (isNew) this.addContact(item);
        return item;
    }

    /**
     * Returns -1 if the contact is already present and 0 otherwise; the insert happens only when
     * getDisplayName is non-null, but 0 is returned either way.
     */
    public final int addContact(final Contact newbie) {
        if (this.contacts.indexOf(newbie) == -1) {
        	
            int idx = 0;
            String newNick;
            if ((newNick = newbie.getDisplayName()) != null) {
                idx = findInsertIndex(this.contacts, newNick);
                try {
                    this.contacts.insertElementAt(newbie, idx);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * Group ids with no matching group are skipped; returns 0 in every case, including null
     * arguments.
     */
    public final int linkContact(final Contact contact, final int[] presenceIds) {
        if (null == contact || null == presenceIds) return 0;
        for (int i = 0; i < presenceIds.length; i++) {
            final ContactGroup entry = this.findPresence(presenceIds[i]);
            if (null != entry) entry.addItem(contact);
        }
        return 0;
    }

    /**
     * Appends without sorting, unlike applyPresence, so the group list stays ordered for later
     * findInsertIndex calls only if pBox belongs at the end.
     */
    public final int addPresence(final ContactGroup pBox) {
        if (this.presences.indexOf(pBox) != -1) return -1;
        this.presences.addElement(pBox);
        return 0;
    }

    /**
     * Linear, case-sensitive exact match on name, not on the display name used for sorting;
     * contacts with a null name are skipped.
     */
    public final Contact findContactByName(final String name) {
        if (null == name) return null;
        for (int i = 0, size = this.contacts.size(); i < size; i++) {
            final Contact tmp = (Contact) this.contacts.elementAt(i);
            if (tmp.name == null) continue;
            if (name.compareTo(tmp.name) == 0) return tmp;
        }
        return null;
    }

    public final Contact findContactById(final int id) {
        for (int i = 0, size = this.contacts.size(); i < size; i++) {
            final Contact tmp = (Contact) this.contacts.elementAt(i);
            if (tmp.id == id) return tmp;
        }
        return null;
    }

    private final ContactGroup findPresence(final int id) {
        for (int i = 0, size = this.presences.size(); i < size; i++) {
            final ContactGroup tmp = (ContactGroup) this.presences.elementAt(i);
            if (tmp.groupId == id) return tmp;
        }
        return null;
    }

    /**
     * Binary search for the position of key in a list ordered by upper-cased name; an empty list
     * gives 0.
     */
    public static final int findInsertIndex(final Vector vector, final String key) {
        int item_type = 0;
        if (0 == vector.size()) return 0;
        int i = -1;
        final int size = vector.size();
        int high = size - 1, low = 0;
        // The element type is taken from the first element only: contacts compare by
        // getDisplayName, groups by groupName.
        if (vector.firstElement() instanceof Contact) item_type = 1;
        else if (vector.firstElement() instanceof ContactGroup) item_type = 2;
        int compareResult = 0;
        // A one-element list is handled separately: the key goes before the element only when the
        // element is greater, so an equal key gets index 1.
        if (high == 0) {
            switch (item_type) {
            case 1:
                compareResult = ((Contact) vector.firstElement()).getDisplayName().toUpperCase()
                        .compareTo(key.toUpperCase());
                break;
            case 2:
                compareResult = ((ContactGroup) vector.firstElement()).groupName.toUpperCase().compareTo(
                        key.toUpperCase());
                break;
            }
            if (compareResult > 0) return 0;
            else return 1;
        }
        // Example with ANN, BOB, DAN and key CAT: i=1, BOB is smaller, so i=low=2; i=2, DAN is
        // greater, so i=high=1; the loop ends with i=1, and the check below moves it past BOB to
        // 2.
        while (low <= high) {
            i = (high + low) / 2;
            compareResult = 0;
            switch (item_type) {
            case 1:
                compareResult = ((Contact) vector.elementAt(i)).getDisplayName().toUpperCase()
                        .compareTo(key.toUpperCase());
                break;
            case 2:
                compareResult = ((ContactGroup) vector.elementAt(i)).groupName.toUpperCase().compareTo(
                        key.toUpperCase());
                break;
            }
            // i moves with low or high so that it ends next to the gap where the key belongs; an
            // equal name breaks out, and the key is then placed before that element.
            if (compareResult < 0) low = ++i;
            else if (compareResult > 0) high = --i;
            else break;
        }
        // i reaches -1 when the key is below every name, e.g. key ANN in BOB, DAN.
        if (i < 0) return 0;
        // i can equal size when the key is above every name, e.g. key ZED in ANN, BOB gives 2, and
        // is returned so the item is appended.
        if (i < size) switch (item_type) {
        case 1:
            if (((Contact) vector.elementAt(i)).getDisplayName().toUpperCase().compareTo(key.toUpperCase()) < 0) ++i;
            break;
        case 2:
            if (((ContactGroup) vector.elementAt(i)).groupName.toUpperCase().compareTo(key.toUpperCase()) < 0) ++i;
            break;
        }
        return i;
    }

    public final void removeContact(final Contact toRemove) {
        this.contacts.removeElement(toRemove);
    }

    /**
     * Calls removeItem on every group, whether or not it holds the contact; returns 0 in every
     * case.
     */
    public final int updatePresences(final Contact item) {
        if (item == null) return 0;
        for (int i = 0, size = this.presences.size(); i < size; i++) {
            final ContactGroup tmp = (ContactGroup) this.presences.elementAt(i);
            tmp.removeItem(item);
        }
        return 0;
    }

    /**
     * Finds the contact with indexOf rather than by name, and does nothing when its display name
     * is null; returns true only if an element was removed.
     */
    public final boolean removeContactByName(final Contact item) {
        int idx = 0;
        boolean retVal = false;
        String newNick;
        if ((newNick = item.getDisplayName()) != null) {
            idx = this.contacts.indexOf(item);
            try {
                if (idx != -1) {
                    this.contacts.removeElementAt(idx);
                    retVal = true;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Stores each contact's current display name in cachedName and sets syncState to 2.
     */
    public final void markAllSynced() {
        Contact contact = null;
        for (int i = 0, size = this.contacts.size(); i < size; i++) {
            contact = (Contact) this.contacts.elementAt(i);
            contact.cachedName = contact.getDisplayName();
            contact.syncState = 2;
        }
    }

    public final void setRevision(final int rev) {
        this.revision = (this.baseRevision = rev);
    }

    /**
     * Sorted insert like addContact, but with no duplicate check, so a contact already in the list
     * is added a second time; a null display name means no insert.
     */
    public final void insertContact(final Contact item) {
        int idx = 0;
        String newNick;
        if ((newNick = item.getDisplayName()) != null) {
            idx = findInsertIndex(this.contacts, newNick);
            try {
                this.contacts.insertElementAt(item, idx);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only when attribute 5 is missing; otherwise finds or creates the group with
     * that id, applies the optional attributes and returns true.
     */
    public final boolean applyPresence(final WbxmlElement xml) {
        ContactGroup presenceBox = null;
        Object sibling = null;
        boolean isNew = false;
        int id = 0;
        String text = null;
        if (xml.findAttribute(5) == null) return false;
        id = xml.findAttribute(5).asInt();
        presenceBox = this.findPresence(id);
        if (presenceBox == null) {
            isNew = true;
            presenceBox = new ContactGroup(id);
        }
        if (xml.findAttribute(6) != null) presenceBox.x = xml.findAttribute(6).asInt();
        if (xml.findAttributeByName("mc:propertyupdates") != null) presenceBox.setExpanded(xml.findAttributeByName(
                "mc:propertyupdates").asBoolean());
        if (xml.findAttributeByName("mc:presenceupdates") != null) presenceBox.setHidden(xml.findAttributeByName(
                "mc:presenceupdates").asBoolean());
        // Only the first child is read; its string replaces groupName even for an existing group,
        // but an existing group keeps its list position.
        sibling = xml.firstChild();
        if (sibling != null) {
            text = ((WbxmlElement) sibling).getStringValue();
            presenceBox.groupName = text;
        }
        // New groups are inserted at their sorted position by name; the indexOf check keeps the
        // same object from being added twice.
        if (isNew && this.presences.indexOf(presenceBox) == -1) {
            final int index = findInsertIndex(this.presences, presenceBox.groupName);
            try {
                this.presences.insertElementAt(presenceBox, index);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
