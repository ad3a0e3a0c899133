/*
 * Keeps an in-memory contact list in which contacts are sorted by display name and groups are
 * sorted by name, with a group of id 0 kept at the front, and fills it from parsed XML nodes.
 * parseContact and parseGroup read an id attribute, look up or create the object, copy attributes
 * and child values onto it, and then insert it in sorted position through findInsertIndex. Group
 * membership is rebuilt from each contact's group-id list. When a listed group id is unknown and
 * creation is allowed, a placeholder group is made and its id is recorded in dummyGroups until
 * parseGroup later supplies the real definition. The version and base version counters are plain
 * values that the caller sets and reads.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ContactList2 {
    private Vector contacts;
    private Vector groups;
    private int version = 0;
    private int baseVersion = 0;
    /**
     * Placeholder group ids that are still waiting for a real definition. The key and the value
     * are the same decimal string, for example "7" maps to "7".
     */
    private Hashtable dummyGroups;

    public ContactList2() {
        this.contacts = new Vector(30, 30);
        this.groups = new Vector(5, 5);
        this.dummyGroups = new Hashtable(10);
    }

    /**
     * Returns null when root is null, when it has no id attribute, or when the id is unknown and
     * onlyUpdateExisting is true. Attributes are only copied when present, so an update leaves
     * absent fields unchanged.
     */
    public final Contact2 parseContact(XmlNode root, boolean onlyUpdateExisting, boolean createGroups) {
        if (null == root) {
            return null;
        }
        String email = null;
        boolean isNewContact = false;
        // Starts as true and is carried across child nodes, so a tag-10 value other than 1 or 2
        // reapplies whatever the previous tag-10 node chose.
        boolean hasGroup = true;

        XmlValue idValue = root.getAttribute(5);
        if (null == idValue) {
            return null;
        }

        int contactId = idValue.asInt();
        Contact2 contact = findContactById(contactId);
        if (contact == null) {
            if (onlyUpdateExisting) {
                return null;
            }
            contact = new Contact2();
            contact.setId(contactId);
            isNewContact = true;
        }

        // Attribute 6 supplies the list flags. Attribute 5 was the id checked above.
        XmlValue listValue = root.getAttribute(6);
        if (listValue != null) {
            contact.setListFlags(listValue.asInt());
        }

        XmlValue propertiesValue = root.getAttributeByName("mc:propertyupdates");
        if (propertiesValue != null) {
            contact.setPropertyUpdates(propertiesValue.asBoolean());
        }

        XmlValue presenceValue = root.getAttributeByName("mc:presenceupdates");
        if (presenceValue != null) {
            contact.setPresenceUpdates(presenceValue.asBoolean());
        }

        XmlValue mobileValue = root.getAttributeByName("mc:mobileenabled");
        if (mobileValue != null) {
            contact.setMobileEnabled(mobileValue.asBoolean());
        }

        XmlNode propertiesNode;
        for (propertiesNode = root.getFirstChild(); propertiesNode != null; propertiesNode = propertiesNode.getNextSibling()) {
            switch (propertiesNode.tag) {
                case 5:
                    email = propertiesNode.getText();
                    contact.setEmail(email);
                    break;
                case 6:
                    contact.setDisplayName(propertiesNode.getText());
                    break;
                case 10:
                    int status = propertiesNode.getIntValue();
                    if (status == 1) {
                        hasGroup = true;
                    } else if (status == 2) {
                        hasGroup = false;
                    }
                    contact.setHasGroup(hasGroup);
                    break;
                case 9:
                    int[] groupIds = propertiesNode.getIntArray();
                    // Removes the contact from every group first, so the group-id list replaces
                    // its old memberships rather than adding to them.
                    refreshGroups(contact);
                    addToGroups(contact, groupIds, createGroups);
                    break;
                default:
                    break;
            }
        }

        // A new contact is inserted only after all children are read, because its sorted position
        // depends on the display name taken from a child node.
        if (isNewContact) {
            addContact(contact);
        }
        return contact;
    }

    /**
     * Inserts at the position findInsertIndex computes. Returns -1 if the same object is already
     * present and 0 otherwise, including when a null display name leaves the contact uninserted.
     */
    public final int addContact(Contact2 c) {
        if (this.contacts.indexOf(c) == -1) {
            String displayName = c.getDisplayName();
            if (displayName != null) {
                int i = findInsertIndex(this.contacts, displayName);
                try {
                    this.contacts.insertElementAt(c, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        return -1;
    }

    /**
     * For each id, joins the existing group, or, when createGroups is true, creates a sorted
     * placeholder group named "Dummy Group" plus the id (id 7 gives "Dummy Group7") and records it
     * in dummyGroups. Unknown ids are skipped when createGroups is false. Always returns 0.
     */
    protected final int addToGroups(Contact2 c, int[] groupIds, boolean createGroups) {
        if (c == null || groupIds == null) {
            return 0;
        }
        int total = groupIds.length;
        for (int i = 0; i < total; i++) {
            ContactGroup group = findGroupById(groupIds[i]);
            if (group != null) {
                group.addContact(c);
            } else if (createGroups) {
                group = new ContactGroup(groupIds[i], false, new StringBuffer().append("Dummy Group").append(String.valueOf(groupIds[i])).toString());
                insertGroup(group);
                group.addContact(c);
                this.dummyGroups.put(String.valueOf(groupIds[i]), String.valueOf(groupIds[i]));
            }
        }
        return 0;
    }

    /**
     * Appends without sorting, unlike insertGroup. Returns -1 when the group is already present.
     */
    public final int addGroup(ContactGroup group) {
        if (this.groups.indexOf(group) == -1) {
            this.groups.addElement(group);
            return 0;
        }
        return -1;
    }

    /**
     * A group with id 0 always goes to index 0. Any other group goes to its case-insensitive
     * sorted slot, and insertion exceptions are ignored.
     */
    private void insertGroup(ContactGroup group) {
        if (this.groups.indexOf(group) == -1) {
            int position = 0;
            if (0 != group.getId()) {
                String groupName = group.getName();
                position = findInsertIndex(this.groups, groupName);
                // Keep the group with id 0 in front
                if (0 == position && this.groups.size() > 0 && 0 == ((ContactGroup) this.groups.elementAt(0)).getId()) {
                    position = 1;
                }
            }
            try {
                this.groups.insertElementAt(group, position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares name against each contact's email, not its display name, with a case-sensitive
     * exact match, and returns the first hit.
     */
    public final Contact2 findContactByName(String name) {
        if (name == null) {
            return null;
        }
        int count = this.contacts.size();
        for (int i = 0; i < count; i++) {
            Contact2 contact = (Contact2) this.contacts.elementAt(i);
            String displayName = contact.getEmail();
            if (displayName != null && name.compareTo(displayName) == 0) {
                return contact;
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first contact with that id, or null.
     */
    public final Contact2 findContactById(int contactId) {
        int total = this.contacts.size();
        for (int i = 0; i < total; i++) {
            Contact2 contact = (Contact2) this.contacts.elementAt(i);
            if (contact.getId() == contactId) {
                return contact;
            }
        }
        return null;
    }

    public final ContactGroup findGroupById(int groupId) {
        int total = this.groups.size();
        for (int i = 0; i < total; i++) {
            ContactGroup group = (ContactGroup) this.groups.elementAt(i);
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    // Binary search for the case-insensitive sorted insert position
    public static int findInsertIndex(Vector items, String name) {
        if (0 == items.size()) {
            return 0;
        }
        int lower = 0;
        int upper = items.size() - 1;
        int insertIndex = -1;
        int totalItems = items.size();
        int itemType = 0;
        if (items.firstElement() instanceof Contact2) {
            itemType = 1;
        } else if (items.firstElement() instanceof ContactGroup) {
            itemType = 2;
        }

        if (upper == 0) {
            int comparison = 0;
            switch (itemType) {
                case 1:
                    String contactKey = ((Contact2) items.firstElement()).getDisplayName();
                    comparison = contactKey.toUpperCase().compareTo(name.toUpperCase());
                    break;
                case 2:
                    String groupKey = ((ContactGroup) items.firstElement()).getName();
                    comparison = groupKey.toUpperCase().compareTo(name.toUpperCase());
                    break;
            }
            if (comparison > 0) {
                return 0;
            } else {
                return upper + 1;
            }
        } else {
            // Example: keys ANN, BOB, DAN with name "carl". Mid 1 (BOB < CARL) sets lower to 2.
            // Mid 2 (DAN > CARL) sets upper to 1, which ends the loop with insertIndex 2. DAN is
            // not below CARL, so 2 is returned.
            while (lower <= upper) {
                insertIndex = (lower + upper) / 2;
                int comparison = 0;
                switch (itemType) {
                    case 1:
                        String contactKey = ((Contact2) items.elementAt(insertIndex)).getDisplayName();
                        comparison = contactKey.toUpperCase().compareTo(name.toUpperCase());
                        break;
                    case 2:
                        String groupKey = ((ContactGroup) items.elementAt(insertIndex)).getName();
                        comparison = groupKey.toUpperCase().compareTo(name.toUpperCase());
                        break;
                }

                if (comparison < 0) {
                    lower = insertIndex + 1;
                } else if (comparison > 0) {
                    upper = insertIndex - 1;
                } else {
                    // On an equal key the search stops at that element, and because it is not less
                    // than name the new item goes in front of it.
                    break;
                }
            }
            if (insertIndex < 0) {
                return 0;
            } else if (insertIndex < totalItems) {
                // When the loop ends without a match, insertIndex is the last midpoint. Moving one
                // place right whenever that element sorts before name gives the first slot whose
                // key is not smaller.
                boolean shouldInsertAfter = false;
                switch (itemType) {
                    case 1:
                        Contact2 contact = (Contact2) items.elementAt(insertIndex);
                        String contactKey = contact.getDisplayName();
                        shouldInsertAfter = contactKey.toUpperCase().compareTo(name.toUpperCase()) < 0;
                        break;
                    case 2:
                        ContactGroup group = (ContactGroup) items.elementAt(insertIndex);
                        String groupKey = group.getName();
                        shouldInsertAfter = groupKey.toUpperCase().compareTo(name.toUpperCase()) < 0;
                        break;
                }
                if (shouldInsertAfter) {
                    insertIndex++;
                }
            }
        }
        return insertIndex;
    }

    public final int getVersion() {
        return this.version;
    }

    public final int getBaseVersion() {
        return this.baseVersion;
    }

    protected final Vector getGroups() {
        return this.groups;
    }

    protected final Vector getContacts() {
        return this.contacts;
    }

    /**
     * Scans from the end and returns the last group whose id is 0, or null if there is none.
     */
    protected final ContactGroup getDefaultGroup() {
        ContactGroup group = null;
        int index = this.groups.size();
        index--;
        while (index >= 0) {
            group = (ContactGroup) this.groups.elementAt(index);
            if (group.getId() != 0) {
                index--;
                group = null;
            } else {
                return group;
            }
        }
        return group;
    }

    public final int getDummyGroupCount() {
        return this.dummyGroups.size();
    }

    public final void removeContact(Contact2 contact) {
        this.contacts.removeElement(contact);
    }

    /**
     * Removes the contact from every group's membership and always returns 0. The contact stays in
     * the contact list.
     */
    protected final int refreshGroups(Contact2 contact) {
        if (contact == null) {
            return 0;
        }
        int total = this.groups.size();
        for (int i = 0; i < total; i++) {
            ContactGroup group = (ContactGroup) this.groups.elementAt(i);
            group.removeContact(contact);
        }
        return 0;
    }

    public final void removeGroup(ContactGroup group) {
        this.groups.removeElement(group);
    }

    /**
     * Returns false without touching the list when the display name is null. If the contact is
     * absent, indexOf gives -1, removeElementAt throws, the stack trace is printed and false is
     * returned.
     */
    public final boolean deleteContact(Contact2 contact) {
        boolean deleted = false;
        int insertIndex = 0;
        String displayName = contact.getDisplayName();
        if (displayName != null) {
            insertIndex = this.contacts.indexOf(contact);
            try {
                this.contacts.removeElementAt(insertIndex);
                deleted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deleted;
    }

    /**
     * Each contact's current status is saved as its previous status before status is overwritten
     * with 2.
     */
    protected final void resetContactStates() {
        int total = this.contacts.size();
        for (int i = 0; i < total; i++) {
            Contact2 contact = (Contact2) this.contacts.elementAt(i);
            contact.setPreviousStatus(contact.getStatus());
            contact.setStatus((byte) 2);
        }
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    /**
     * Also moves the current version to the new base.
     */
    public final void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
        this.version = baseVersion;
    }

    /**
     * Unlike addContact, this does not check for duplicates, so the same object can be inserted
     * twice. A null display name skips insertion.
     */
    public final void insertContact(Contact2 c) {
        String displayName = c.getDisplayName();
        if (displayName != null) {
            int i = findInsertIndex(this.contacts, displayName);
            try {
                this.contacts.insertElementAt(c, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * root must be non-null. Returns false only when the id attribute is missing.
     */
    public final boolean parseGroup(XmlNode root) {
        ContactGroup group = null;
        XmlNode node = null;
        int groupId = 0;

        XmlValue idValue = root.getAttribute(5);
        if (null == idValue) {
            return false;
        }

        groupId = idValue.asInt();
        group = findGroupById(groupId);

        if (null == group) {
            group = new ContactGroup(groupId);
        } else {
            // An existing group is taken out and reinserted after its fields change, so a new name
            // or id re-sorts it.
            removeGroup(group);
        }

        XmlValue typeValue = root.getAttribute(6);
        if (typeValue != null) {
            group.setType(typeValue.asInt());
        }

        XmlValue expandedValue = root.getAttributeByName("mc:propertyupdates");
        if (expandedValue != null) {
            group.setPropertyUpdates(expandedValue.asBoolean());
        }

        XmlValue animatedValue = root.getAttributeByName("mc:presenceupdates");
        if (animatedValue != null) {
            group.setPresenceUpdates(animatedValue.asBoolean());
        }

        // The first child node's text is taken as the group name.
        node = root.getFirstChild();
        if (node != null) {
            group.setName(node.getText());
        }

        insertGroup(group);
        int gid = group.getId();
        // The id now has a real definition, so it no longer counts as a placeholder in
        // getDummyGroupCount.
        this.dummyGroups.remove(String.valueOf(gid));

        return true;
    }
}
