/*
 * Keeps the contact list model: a vector of contacts kept in display-text order, a vector of
 * groups ordered by name, and a table of placeholder groups. parseContact and parseGroupUpdate
 * apply WBXML updates whose attribute 5 is the numeric id. A contact update may name group ids
 * that are not known yet; a placeholder group is then made, and its items are moved over when the
 * matching group update arrives. The sorted inserts in addContact, addContactIfAbsent and
 * insertGroup all rely on findInsertIndex.
 */
package xmsn.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.wbxml.WbxmlAttribute;
import app.wbxml.WbxmlElement;

/**
 * Contact list container that holds contacts and groups, providing
 * parsing of group and contact updates.
 */
public final class ContactList2 {
    /**
     * Current selection id; setVersion also overwrites it with the version.
     */
    private int selectedId;
    private int version;
    private Vector contacts;
    private Vector groups;
    /**
     * Placeholder groups for ids that a contact referenced before the group itself arrived, keyed
     * by the id as a decimal string such as "7". Entries are removed when parseGroupUpdate sees
     * that id.
     */
    private Hashtable placeholderGroups;

    public ContactList2() {
        selectedId = 0;
        version = 0;
        contacts = new Vector(30, 30);
        groups = new Vector(5, 5);
        placeholderGroups = new Hashtable(10);
    }

    public final int getSelectedId() {
        return selectedId;
    }

    protected final Vector getContacts() {
        return contacts;
    }

    protected final Vector getGroups() {
        return groups;
    }

    /**
     * Scans from the end, so when several groups have id 0 the last one is returned; returns null
     * when none has id 0.
     */
    protected final ItemGroup findDefaultGroup() {
        ItemGroup group = null;

        // searching backwards...
        for (int i = groups.size() - 1; i >= 0; i--) {
            group = (ItemGroup) groups.elementAt(i);
            if (group.getId() == 0) {
                return group;
            }
            group = null;
        }
        return group;
    }

    public final void setSelectedId(int new_current_id) {
        selectedId = new_current_id;
    }

    /**
     * Linear forward scan; with duplicate ids the first match is returned, or null if none
     * matches.
     */
    public final ItemGroup findGroupById(int i) {
        ItemGroup group;

        // now searching forwards...
        for (int j = 0; j < groups.size(); j++) {
            group = (ItemGroup) groups.elementAt(j);
            if (group.getId() == i) {
                return group;
            }
        }
        return null;
    }

    /**
     * Matches on getIndex, the id that parseContact takes from attribute 5.
     */
    public final Item2 findContactById(int id) {
        for (int i = 0; i < contacts.size(); i++) {
            Item2 contact = (Item2) contacts.elementAt(i);
            if (contact.getIndex() == id) {
                return contact;
            }
        }

        return null;
    }

    /**
     * Case-sensitive exact match against each contact's getText. Contacts with null text are
     * skipped, and a null argument yields null without scanning.
     */
    public final Item2 findContactByName(String email) {
    	
    	if (null == email)
    		return null;
    	
    	for (int i = 0; i < contacts.size(); i++) {
    		Item2 contact = (Item2) contacts.elementAt(i);
    		String s = contact.getText();
    		if (s != null) {
    			if (email.compareTo(s) == 0)
    				return contact;
    		}
    	}

    	return null ;
    }
    
    public final boolean parseGroupUpdate(WbxmlElement el) {
        boolean parsed;
        ItemGroup group;
        WbxmlElement record;

        parsed = true;
        WbxmlAttribute idattribute;
        // Attribute 5 carries the group id; without it the element is rejected and nothing
        // changes.
        if ((idattribute = el.findAttribute(5)) == null) {
            return false;
        }
        
        int index = idattribute.getIntValue();
        
        if ((group = findGroupById(index)) == null) {
            group = new ItemGroup(index);
        } else {
        	// An existing group is taken out so that insertGroup can place it again at the slot
        	// that matches its possibly new name.
        	removeGroup(group);
        }
        
        // Attribute 6 and the two named flags are optional; any that are absent leave the group's
        // current values untouched.
        WbxmlAttribute sortattribute;
        if ((sortattribute = el.findAttribute(6)) != null) {
            (group).setSortOrder(sortattribute.getIntValue());
        }
        WbxmlAttribute propUpdateAttribute;
        if ((propUpdateAttribute = el.findAttributeByName("mc:propertyupdates")) != null) {
            (group).setHidden(propUpdateAttribute.getBooleanValue());
        }
        WbxmlAttribute presUpdateAttribute;
        if ((presUpdateAttribute = el.findAttributeByName("mc:presenceupdates")) != null) {
            group.setCollapsed(presUpdateAttribute.getBooleanValue());
        }
        // The first child's string value becomes the name. This must happen before insertGroup,
        // which sorts by name.
        if ((record = el.firstChild()) != null) {
            (group).setName(record.getStringValue());
        }

        
        // check if there was a dummy group placeholder for this group
        ItemGroup dummygroup = (ItemGroup) (placeholderGroups.get(String.valueOf((group).getId())));
        // A placeholder from addContactToGroups is itself in groups, so the lookup above may
        // already have returned it. Either way, its items are added to group and its map entry is
        // dropped, so later updates for this id skip this step.
        if (null != dummygroup) {
        	// if a dummy group is found for this group id,
        	// set the items inside this group
			Enumeration eItem = dummygroup.getItems().elements();
			while (eItem.hasMoreElements())
			{
				// add the item to the newly created group
				group.addItem((Item2) eItem.nextElement());
	        }
            // remove placeholder
			placeholderGroups.remove(String.valueOf(group.getId()));
        }

        // place group in sorted order
        insertGroup(group);
        
        // Always true once the id attribute exists.
        return parsed;
    }

    /**
     * Does nothing if the group is already present. A group with id 0 goes to index 0; any other
     * is placed by name and moved to index 1 when it would land in front of an id-0 group at the
     * head. Example: with groups [id 0 "Other", "Work"], a new "Family" gets index 0 from the
     * search, which becomes 1.
     */
    private void insertGroup(ItemGroup g) {
        int index;
        if (groups.indexOf(g) != -1)
            return;
        index = 0;
        if (0 != g.getId()) {
            index = findInsertIndex(groups, g.getName());
            if ((0 == index) && (groups.size() > 0) && (0 == ((ItemGroup) groups.elementAt(0)).getId())) {
            	index = 1;
            }
        }
        // Exceptions from the insert are swallowed, leaving groups unchanged.
        try {
        	groups.insertElementAt(g, index);
        } catch (Exception ignored) {
        }
    }

    /**
     * A contact without display text is not added. Otherwise it is inserted at its sorted position
     * by display text, with no duplicate check.
     */
    public final void addContact(Item2 item) {
        String text;
        int i;

        if ((text = item.getDisplayText()) == null) {
        	return;
        }
        
   	    i = findInsertIndex(contacts, text);
   	    
        try {
        	contacts.insertElementAt(item, i);
        } catch (Exception exception) {
        	exception.printStackTrace();
        }
        return;
    }

    /**
     * Removal is by vector membership, not by name. Returns false when the item is absent, and
     * also when its display text is null even if the item is in the list.
     */
    public final boolean removeContactByName(Item2 item) {
        String text;
        int i;
        boolean removed;
        
        removed = false;
        if((text = item.getDisplayText()) == null)
            return removed;
        
        i = contacts.indexOf(item);
    	try {
        	if (i != -1) {
        		contacts.removeElementAt(i);
        		removed = true;
        	}
        } catch (Exception exception) {
          	exception.printStackTrace();
        }
        return removed;
    }
    
    /**
     * Returns -1 if the item is already present and 0 otherwise, including when a null display
     * text means nothing was inserted.
     */
    public final int addContactIfAbsent(Item2 item) {
        String text;
        int i;

        if (contacts.indexOf(item) != -1) {
            return -1;
        }
        if((text = item.getDisplayText()) == null)
            return 0;
        i = findInsertIndex(contacts, text);
        try {
            contacts.insertElementAt(item, i);
        } catch (Exception exception) {
        	exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Appends without sorting, unlike insertGroup; -1 means the group was already present.
     */
    public final int addGroup(ItemGroup g) {
        if (groups.indexOf(g) != -1)
            return -1;
        groups.addElement(g);
        return 0;
    }

    public final void removeContact(Item2 item) {
        contacts.removeElement(item);
    }

    /**
     * With updateOnly set, unknown ids are ignored and null is returned; otherwise a new Item2 is
     * created with that id. createPlaceholders is passed on to addContactToGroups.
     */
    public final Item2 parseContact(WbxmlElement el, boolean updateOnly, boolean createPlaceholders) {
        boolean modified;
        Item2 contact;
        WbxmlElement record;
      
        if(el == null)
            return null;
        contact = null;
        // modified starts true and carries across token 10 children, so a flags value other than 1
        // or 2 reapplies whatever the previous value was.
        modified = true;
        boolean isNew = false;
        WbxmlAttribute idAttribute;
        if ((idAttribute = el.findAttribute(5)) == null) {
            return null;
        }
        int i = idAttribute.getIntValue();
        if ((contact = findContactById(i)) == null && updateOnly) {
            return null;
        }
        if (contact == null) {
        	contact = new Item2();
        	contact.setIndex(i);
        	isNew = true;
        }
        
        WbxmlAttribute attributes;
        if ((attributes = el.findAttribute(6)) != null) {
            contact.setLevel(attributes.getIntValue());
        }
        WbxmlAttribute attributes2;
        if ((attributes2 = el.findAttributeByName("mc:propertyupdates")) != null) {
        	contact.setSelected(attributes2.getBooleanValue());
        }
        WbxmlAttribute attributes3;
        if ((attributes3 = el.findAttributeByName("mc:presenceupdates")) != null) {
        	contact.setExpanded(attributes3.getBooleanValue());
        }
        WbxmlAttribute attributes4;
        if ((attributes4 = el.findAttributeByName("mc:mobileenabled")) != null) {
        	contact.setLocked(attributes4.getBooleanValue());
        }
        for (record = el.firstChild(); record != null; record = record.nextSibling()) {
            // Child token 5 sets the text, 6 the display text, 9 the full group membership list
            // and 10 the modified flag; other tokens are ignored.
            switch (record.tokenId) {
                case 5:
                    contact.setText(record.getStringValue());
                    break;

                case 6:
                    contact.setDisplayText(record.getStringValue());
                    break;

                case 9:
                	int[] is = record.decodeIntList();
                	// Membership is replaced, not merged: the contact is removed from every group
                	// before it is added to the listed ids.
                	removeContactFromGroups(contact);
                	addContactToGroups(contact, is, createPlaceholders);
                    break;
                    
                case 10:
                	int flags = record.getIntValue();
                	if (flags == 1) {
                		modified = true;
                	} else if (flags == 2) {
                		modified = false;
                	}
                    contact.setModified(modified);
                    break;
            }
        }
        
        // A new contact is stored only after all children are read, so its display text is known
        // for the sorted insert. If the display text is still null, the contact is returned but
        // not added to contacts.
        if (isNew) {
        	addContactIfAbsent(contact);
        }
        return contact;
    }

	/**
	 * Removes the item from every group; always returns 0, also for null.
	 */
	protected final int removeContactFromGroups(Item2 item) {
        if (item == null) {
            return 0;
        }
        ItemGroup group;
		int size = groups.size();
        for (int j = 0; j < size; j++) {
            group = (ItemGroup) groups.elementAt(j);
            (group).removeItem(item);
        }
        
        return 0;
	}

	public final void removeGroup(ItemGroup group) {
		groups.removeElement(group);
	}
	
    /**
     * For each id, an existing group receives the item. An unknown id gets a placeholder group
     * built from the text "Dummy Group" plus the id (for example "Dummy Group12"), but only when
     * createPlaceholders is set; otherwise that id is skipped. Returns 0 in all cases.
     */
    protected final int addContactToGroups(Item2 item, int[] ai, boolean createPlaceholders) {
    	ItemGroup itemgroup;
    	
        if (item == null) {
            return 0;
        }
        if (ai == null) {
            return 0;
        }
        for (int i = 0; i < ai.length; i++) {
            if ((itemgroup = findGroupById(ai[i])) != null) {
            	(itemgroup).addItem(item);
            } else if (createPlaceholders) {
            	// if a group was not found, a dummy group will be created with the supposed id.
            	// if this group is created by a following groupupdate 
            	// the items are set inside the newly created group
            	int group_id = ai[i];
    			int id = group_id;
    			itemgroup = new ItemGroup(id, false, false, new StringBuffer()
    					.append("Dummy Group").append(String.valueOf(id))
    					.toString());
       			itemgroup.addItem(item);
    			insertGroup(itemgroup);
    			// The placeholder is now in groups, so if the same unknown id appears again before
    			// its group update, findGroupById returns this placeholder and no second one is
    			// made.
    			placeholderGroups.put(String.valueOf(ai[i]), itemgroup);
    		} 
        }
            
        return 0;
    }
    
    /**
     * Counts only the placeholder groups still waiting for their group update, not the entries in
     * groups.
     */
    public final int getGroupCount() {
        return placeholderGroups.size();
    }

	public final int getVersion() {
		return version;
	}

	/**
	 * Also copies the value into selectedId.
	 */
	public final void setVersion(int version) {
		this.version = version;
        this.selectedId = version;
	}

	/**
	 * Applies to every contact: keeps the flag bits returned by getFlagsExceptState and sets the
	 * type to 2.
	 */
	protected final void resetContactStatuses() {
		for (int i = 0, j = contacts.size(); i < j; i++) {
			Item2 item = (Item2) contacts.elementAt(i);
			item.setFlags(item.getFlagsExceptState());
			item.setType((byte) 2);
        }
		
	}

    /**
     * Finds the index at which to insert an item to maintain sorted order.
     *
     * @param v vector with elements to search. Must be either ItemGroups or Contacts, not mixed
     * @param s String to match against the group name or contact name
     */
	public static int findInsertIndex(Vector v, String s) {
		
        // An empty vector gives insert position 0.
        if (0 == v.size()) 
        	return 0 ;
		
        int i1 = -1 ;
        int i2 ;
        int i , j , k ;
        i2 = v.size() ;
        i =  v.size() - 1 ; // search boundaries
        j = 0 ; 
        
        // The element type is taken from the first element only; a vector of neither type compares
        // as equal (k = 0) at every step.
        int type = 0 ;
        if (v.firstElement() instanceof Item2) { type = 1; }
        else if (v.firstElement() instanceof ItemGroup) { type = 2; }
        
        // A single element is handled directly: insert before it (0) when it sorts after s, else
        // after it (1), so an equal name goes after.
        if (i == 0) {
        	switch (type) {
        	case 1:
        		k = ((Item2) v.firstElement()).getDisplayText().toUpperCase().compareTo(s.toUpperCase());
        		break;
        	case 2:
        		k = ((ItemGroup) v.firstElement()).getName().toUpperCase().compareTo(s.toUpperCase());
        		break;
        	default:
            	k = 0;
        	}
 
        	// only one element.  Either insert above or below it.
        	if (k > 0) {
        		return 0 ;
        	} else {
        		return 1;
        	}
        }
        
        // Case-insensitive binary search over [j, i]. Example with display texts Ann, Bob, Dan and
        // s = "Cat": the middle index 1 (BOB < CAT) moves j to 2, then index 2 (DAN > CAT) moves i
        // to 1, and the loop ends with i1 = 1.
        while (j <= i) {
            i1 = (i + j) / 2; // get the middle of the search range
            switch (type) {
            case 1:
	            k = ((Item2) v.elementAt(i1)).getDisplayText().toUpperCase().compareTo(s.toUpperCase());
	            break;
            case 2:
	            k = ((ItemGroup) v.elementAt(i1)).getName().toUpperCase().compareTo(s.toUpperCase()); 
	            break;
            default:
            	k = 0;
            }

            if(k < 0) {//select upper half
                i1 = j = i1 + 1;
            } else if(k > 0) {//select lower half
                i1 = i = i1 - 1;
            } else {
                break;
            }
        }

        // The search ends here with -1 when s sorts before every element, for example "Aaa"
        // against Ann, Bob, Dan.
        if(i1 < 0)
            return 0;
        
        // i1 equals the size when s sorts after every element, and that value is returned as an
        // append. Otherwise, an element still below s means the new item goes just after it, so
        // the example above yields 2, before Dan. On an exact match the new item goes before the
        // equal one.
        if(i1 < i2)//determine whether the insert element should be before or after the selected element
            switch (type) {
            case 1:
                if (((Item2)(v.elementAt(i1))).getDisplayText().toUpperCase().compareTo(s.toUpperCase()) < 0)//insert after
                    return i1 + 1;
                break;
                
            case 2:
               if (((ItemGroup)(v.elementAt(i1))).getName().toUpperCase().compareTo(s.toUpperCase()) < 0) 
                	return i1 + 1 ;
               break;
            }

        return i1;
    }
	 
	}
