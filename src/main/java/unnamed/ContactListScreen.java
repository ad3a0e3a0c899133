/*
 * Shows the device's contacts as a sorted list and, through a two-entry mode carousel, a second
 * view that uploads the contacts to a remote PIM service or replaces them with a download from it.
 * onActivated lays out the current mode and starts a background thread; run() opens the PIM
 * contact list and then, depending on mode, reloads it, replaces it from a download, or uploads
 * it. Loaded contacts are held in three parallel vectors (items2, labels, details) that sorting
 * keeps index-aligned. Choosing a contact builds a menu of its name, phone, email, organisation
 * and title, and choosing a phone or email entry opens it as a platform URL.
 */
package unnamed;

import com.zenvilor.micro.text.AnimatedImage;
import com.zenvilor.micro.text.ItemList;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

public final class ContactListScreen extends ItemContainer implements CommandListener2, AnimationListener, Runnable {

	    /**
	     * Values of mode, which run() reads on the background thread to decide which job to do.
	     */
	    private static final int MODE_BROWSE = 0;
	    private static final int MODE_SYNC = 1;
	    private static final int MODE_RESTORE = 2;
	    /**
	     * Only sort key used by updateScroll; it makes the detail line the first phone number, or
	     * else the first email.
	     */
	    private static final int SORT_FN = 1;
	
	    /**
	     * -1 means no revision has been read from the PIM service yet; applyMode and the primary
	     * item's prompt choose their texts by this.
	     */
	    private int backupCount = -1;
	    private Date backupDate;
	    
	    /**
	     * Carousel index the content was last built for; applyMode skips the rebuild when the
	     * selection equals it, and -1 forces a rebuild.
	     */
	    private int lastSelected;
	    private int mode;
	    /**
	     * labels, details and items2 hold the name, detail line and contact for the same list row
	     * at the same index.
	     */
	    private Vector labels;
	    private Vector details;
	    private Vector items2;
	    private int sortField = SORT_FN;

	    private AppController resources;
	    private Command backupCommand;
	    private Command restoreCommand;
	
	    private ContactList contactList;
	/**
	 * Cleared by the back command so a running updateScroll stops enumerating contacts.
	 */
	private boolean running;
	private ItemList listView;
	/**
	 * Command on which a choice in a contact's detail menu is handled.
	 */
	private Command itemCommand = AbstractChoice.selectCommand;

	public ContactListScreen() {
	    super("");
	    
	    
	    resources = AppController.getInstance();
	    setCommandListener2(this);
	    // Back is the default command, handled by the first branch of onCommand.
	    setDefaultCommand(resources.backCommand);
	    restoreCommand = new Command(resources.getText(6), Command.OK, 0);
	    backupCommand = new Command(resources.getText(70), Command.OK, 0);
	}
	
	
	public void onActivated() {
	    // Shows the loading notice before the list is read; run() cancels it once loading ends.
	    ScreenCanvas.create(null).showAfterDelay(resources.getText(60));
	
	    // Lays out the current carousel mode before the contacts arrive; the list view is filled
	    // later from the loading thread.
	    applyMode();
	    
	    running = true;
	    // mode is set before the thread starts because run() reads it on that thread.
	    mode = MODE_BROWSE;
	    new Thread(this).start();
	}


	/**
	 * Releases the loaded vectors and the open contact list; openContacts or updateScroll will
	 * reopen the list on the next load.
	 */
	public void unfocusSelected() {
	    labels = null;
	    details = null;
	    items2 = null;
	    if (contactList != null) {
	        try {
	            // A failure while closing is ignored so the reference is still cleared below.
	            contactList.close();
	        } catch (Exception err) {
	        }
	    }
	    contactList = null;
	}


	public void onCommand(Command c, Component source) {
	    if (c == resources.backCommand) {
	        // Stops an updateScroll loop still running on the loading thread.
	        running = false;
	        
	        resources.goBack();
	        
	    } else if (source == listView) {
	        ItemPanel p = null;
	        
	        // No contacts loaded, so there is no row to open.
	        if (listView.size() <= 0) {
	            return;
	        }
	        // The list index maps straight into items2 because sorting moved labels and contacts
	        // together.
	        Contact item = (Contact) items2.elementAt(listView.getSelectedIndex());
	        SelectList menu = null;
	        try {   
	            menu = new SelectList(Choice.IMPLICIT);
	            menu.setCommandListener2(this);
	            // Parallel to the menu entries: null marks an entry that only shows data, "tel:"
	            // or "mailto:" marks one that can be opened.
	            Vector menuTargets = new Vector();
	            menu.setUserData(menuTargets);
	            menu.setBackground(-1);
	            menu.getLayout().setMarginB(0, 0);
	            
	            ContactList cl = (ContactList) item.getPIMList();
	            String defValue = "";
	
	            menu.append(getDisplayName(item), IconLoader.getIcon(118));
	            menuTargets.addElement(null);
	
	            // prefer a number marked mobile, home or work
	            {
	                int[] attribs = {
	                        Contact.ATTR_MOBILE,
	                        Contact.ATTR_HOME,
	                        Contact.ATTR_WORK,
	                        };
	                
	                String t1 = "";
	                String syntax = "";
	                
	                boolean hasAny = false;
	                if (cl.isSupportedField(Contact.TEL)
	                        && item.countValues(Contact.TEL) != 0) {
	                    // Walks the phone numbers in order and stops at the first whose attributes
	                    // include a supported mobile, home or work flag; aa is always reset to 0,
	                    // so aj advances by one. Example: numbers "123" with no attribute and
	                    // "456" marked home give syntax "456".
	                    for(int aj=0, aa = 0; !hasAny && aj<item.countValues(Contact.TEL); aj = ++aj - aa) {
	                        t1 = item.getString(Contact.TEL, aj);
	                        aa = 0;
	                        
	                        int att = item.getAttributes(Contact.TEL, aj);
	                        for (int ai=0; !hasAny && ai<attribs.length; ai++) {
	                            if (cl.isSupportedAttribute(Contact.TEL, attribs[ai])) {
	                                if ((attribs[ai] & att) != 0) {
	                                    hasAny = true;
	                                    syntax = t1;
	                                    t1 = resources.getText(137);
	                                    break;
	                                }
	                            }
	                        }
	                        
	                    }
	                    
	                    // With no flagged number the first number is shown.
	                    if (!hasAny) {
	                        defValue = item.getString(Contact.TEL, 0);
	                        menu.append(defValue, IconLoader.getIcon(119));
	                        menuTargets.addElement("tel:");
	                    } else if (t1 != null) {
	                        defValue = syntax;
	                        menu.append(defValue, IconLoader.getIcon(119));
	                        menuTargets.addElement("tel:");
	                    }
	                    
	                }
	            }
	            
	            // prefer an address marked mobile, home or work
	            {
	                int[] attribs = {
	                        Contact.ATTR_MOBILE,
	                        Contact.ATTR_HOME,
	                        Contact.ATTR_WORK,
	                    };
	                
	                String t1 = "";
	                String syntax = "";
	                
	                boolean hasAny = false;
	                if (cl.isSupportedField(Contact.EMAIL) 
	                        && item.countValues(Contact.EMAIL) != 0) {
	                    // Same search as for phone numbers; the inner loop has no hasAny test but
	                    // its break ends it after the first match, and the outer condition then
	                    // stops.
	                    for(int aj=0, aa = 0; !hasAny && aj<item.countValues(Contact.EMAIL); aj = ++aj - aa) {
	                        t1 = item.getString(Contact.EMAIL, aj);
	                        aa = 0;
	                        
	                        int att = item.getAttributes(Contact.EMAIL, aj);
	                        for (int ai=0; ai<attribs.length; ai++) {
	                            if (cl.isSupportedAttribute(Contact.EMAIL, attribs[ai])) {
	                                boolean b = ((attribs[ai] & att) != 0);
	                                if (b) {
	                                    hasAny = true;
	                                    syntax = t1;
	                                    t1 = resources.getText(30);
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    
	                    
	                    // With no flagged address the first email is shown.
	                    if (!hasAny) {
	                        defValue = item.getString(Contact.EMAIL, 0);
	                        menu.append(defValue, IconLoader.getIcon(117));
	                        menuTargets.addElement("mailto:");
	                    } else if (t1 != null) {
	                        defValue = syntax;
	                        
	                        menu.append(defValue, IconLoader.getIcon(117));
	                        menuTargets.addElement("mailto:");
	
	                    }
	                    
	                }
	            }
	     
	            // Organisation and title are shown as their first value with a null target, so
	            // choosing them opens nothing.
	            if (cl.isSupportedField(Contact.ORG) 
	                    && item.countValues(Contact.ORG) != 0) {
	                
	                
	                String value = item.getString(Contact.ORG, 0);
	                                        
	                String t1 = resources.getText(138);
	                menu.append(value, IconLoader.getIcon(116));
	                menuTargets.addElement(null);
	                
	            }
	            
	            
	            if (cl.isSupportedField(Contact.TITLE) 
	                    && item.countValues(Contact.TITLE) != 0) {
	                
	                String value = item.getString(Contact.TITLE, 0);
	                menu.append(value, IconLoader.getIcon(120));
	                menuTargets.addElement(null);
	                
	            }
	
	
	        } catch (Exception err) {
	            
	            // Any failure while building the menu replaces it with a single entry naming the
	            // exception class.
	            menu = new SelectList(Choice.IMPLICIT, 
	                    new String[] {err.getClass().getName()}, 
	                    new Image[] {null});
	        }        
	        
	        // The menu goes on a new page whose back command returns to this screen.
	        p = ScreenCanvas.create(null).newPage(3);
	        
	        p.setDefaultCommand(new Command(resources.getText(4), Command.BACK, 0));
	        p.addItem(menu);
	        
	        ScreenCanvas.create(null).addPage(p);
	    } else if (source == infoScreen) {
	        // Only OK commands start work; the cancel default added in getInfoScreen is ignored
	        // here.
	        if (c.getCommandType() == Command.OK) {
	            if (c == restoreCommand) {
	                // Restore uploads the loaded contacts, and the notice stays up until run()
	                // cancels it.
	                ScreenCanvas.create(null).showAfterDelay(resources.getText(5));
	                mode = MODE_RESTORE;
	                new Thread(this).start();      
	                
	            } else if (c == backupCommand) {
	                // This starts a download that replaces the phone's contacts.
	                ScreenCanvas.create(null).showAfterDelay(resources.getText(71));
	                mode = MODE_SYNC;
	                new Thread(this).start();      
	
	            }                                                                          
	        }
	    } else if (source == primaryItem) {
	        
	        // The prompt text depends on whether a revision has been read from the service.
	        if (backupCount == -1) {
	            ((SmileyTextBox) getInfoScreen().getItem(0)).setText(resources.getText(96));
	        } else {
	            ((SmileyTextBox) getInfoScreen().getItem(0)).setText(resources.getText(97));
	        }
	        
	        getInfoScreen().selectItem(0);
	        
	        // Confirming this prompt fires restoreCommand, which starts the upload branch above.
	        getInfoScreen().setDefaultCommand(restoreCommand);
	
	        ScreenCanvas.create(null).addPage(getInfoScreen());
	    } else if (source == secondaryItem) {
	        {
	            ((SmileyTextBox) getInfoScreen().getItem(0)).setText(resources.getText(99));
	        }
	        
	        getInfoScreen().selectItem(0);
	        
	        // Confirming this prompt fires backupCommand, which starts the download.
	        getInfoScreen().setDefaultCommand(backupCommand);
	                                                                              
	        ScreenCanvas.create(null).addPage(getInfoScreen()); 
	    } else if (c == itemCommand) {
	        // The source is a contact menu built above; its user data is the prefix vector aligned
	        // with its entries.
	        Vector v = (Vector) source.getUserData();
	        int ix = ((Choice) source).getSelectedIndex();
	        String prefix = (String) v.elementAt(ix);
	        String target = "" + ((Choice) source).getString(ix);
	        // Only phone and email entries carry a prefix; for example "tel:" plus "456" opens
	        // "tel:456".
	        if (prefix != null && prefix.length() > 0) {
	            resources.openPlatformUrl(prefix + target, null);
	        }
	    }
	}


	public void run() {
	    try {
	        // The list is opened first in every mode; the download and the upload both need it or
	        // its items.
	        openContacts();
	
	        if (mode == MODE_BROWSE) {
	            // updateScroll reopens the list and rebuilds the vectors; the revision and last
	            // sync time are read afterwards so the sync view can show them.
	            updateScroll();
	            backupCount = resources.getPimService().getRevision();
	            backupDate = resources.getPimService().getLastSync();
	            ScreenCanvas.create(null).cancelDelayed();
	            

	        } else if (mode == MODE_SYNC) {            
	            // The download result is applied only after every existing contact is removed,
	            // then each downloaded contact is committed.
	            Contact[] items = resources.getPimService().download(contactList, false, "VCARDXEP/0054");
	            for (Enumeration en = contactList.items(); en.hasMoreElements() ;) {
	                contactList.removeContact((Contact) en.nextElement());
	            }
	            for (int i=0; i<items.length; i++) {
	                ((PIMItem)items[i]).commit();
	            }
	            System.gc();            
	            
	            backupCount = resources.getPimService().getRevision();
	            backupDate = resources.getPimService().getLastSync();
	            
	            // Reloads the vectors so the list view shows the downloaded contacts.
	            updateScroll();
	            
	            ScreenCanvas.create(null).cancelDelayed();
	            ScreenCanvas.create(null).addPage(null, resources.getText(95), null, 
	                    resources.getText(57), 
	                    null);
	            
	        } else if (mode == MODE_RESTORE) {
	            // Uploads the contacts loaded by the last updateScroll.
	            resources.getPimService().upload(items2);
	            backupCount = resources.getPimService().getRevision();
	            backupDate = resources.getPimService().getLastSync();
	            
	            
	            ScreenCanvas.create(null).cancelDelayed();
	            ScreenCanvas.create(null).addPage(null, resources.getText(94), null, 
	                    resources.getText(57), 
	                    null);
	            
	            // Resetting lastSelected makes applyMode rebuild the sync view on the UI thread,
	            // so it shows the new sync time although the carousel selection is unchanged.
	            ScreenCanvas.invokeLater(new Runnable() {
	                public void run() {
	                    lastSelected = -1;
	                    applyMode();
	                }
	            });
	        }
	    } catch (Exception err) {
	        
	        err.printStackTrace();
	        ScreenCanvas.create(null).cancelDelayed();
	        
	        String msg = null;
	        // A SecurityException gets its own message, I/O and connection failures share a second
	        // one, and every other failure a third.
	        if (err instanceof SecurityException) {
	            msg = resources.getText(132);
	        } else if (err instanceof ConnectionNotFoundException || err instanceof IOException) {
	            msg = resources.getText(135);
	        } else {
	            msg = resources.getText(136);
	        }
	        // The error page's back command comes to onCommand, which leaves this screen.
	        ScreenCanvas.create(null).openPage(null, msg, null, resources.backCommand, null).setCommandListener2(this);
	
	    }
	}


	/**
	 * Opens the phone's contact list for reading and writing unless it is already open.
	 */
	private void openContacts() throws PIMException {
	    if (contactList == null) {
	        contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
	    }
	}


	/**
	 * Closes any open list and reopens it so the vectors reflect the current contacts, including
	 * ones just committed by a download.
	 */
	private void updateScroll() throws PIMException {
	    if (contactList != null) {
	        try {
	            contactList.close();
	        } catch (Exception err) {
	        }
	    }
	    
	    contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);

	    items2 = new Vector();

	    labels = new Vector();
	    details = new Vector();
	    

	    PIMItem item;
	    for (Enumeration en2 = contactList.items(); en2.hasMoreElements();) {                    
	        // On back the loop returns with the vectors partly filled, skipping the sort and the
	        // refresh.
	        if (!running) {
	            return;
	        }
	        item = (PIMItem) en2.nextElement();
	
	        items2.addElement(item);
	
	        String n = null;
	        
	        try {
	            n = getDisplayName(item);
	        } catch (Exception err) {
	            err.printStackTrace();
	        }
	        
	        // getDisplayName returns "???" rather than null, so this label appears only when it
	        // throws.
	        if (n == null) {
	            n = "<Incomplete data>";
	        }         
	
	        labels.addElement(n);
	               
	        String d = "";
	        switch (sortField) {
	        case SORT_FN:
	        	String fn = null;
	        	// The first non-blank phone number wins; failing that, the first email; otherwise
	        	// the detail is empty.
	        	if ((fn = getStringField(item, Contact.TEL)) != null || 
	        		(fn = getStringField(item, Contact.EMAIL)) != null) {
	        		d = fn;
	        	} else {
	        		d = "";
	        	}
	        	break;
	        }
	        
	        details.addElement(d);
	    }

	    
	    // quickSort reads labels at lo, so it is called only with at least one entry.
	    if (items2.size() > 0) {
	        quickSort(items2, labels, details, 0, items2.size()-1, sortField);                    
	    }
	    
	    // The list is refreshed on the UI thread only after all three vectors are complete and
	    // sorted.
	    ScreenCanvas.invokeLater(new RefreshTask(this));
	}
	       
	
	/**
	 * Swaps positions l and h in all three vectors so each row's contact, label and detail stay
	 * together.
	 */
	private static void swapEntries(Vector items, Vector names, 
			Vector details,
			int l, int h) {
	Object x = items.elementAt(l);
	items.setElementAt(items.elementAt(h), l);
	items.setElementAt(x, h);
	x = names.elementAt(l);                    
	names.setElementAt(names.elementAt(h), l);
	names.setElementAt(x, h);
	x = details.elementAt(l);                    
	details.setElementAt(details.elementAt(h), l);
	details.setElementAt(x, h);
	}
	
	/**
	 * Sorts all three vectors in place by label with a partition around the label at lo;
	 * String.compareTo orders by character code, so "Zed" sorts before "anna".
	 */
	private void quickSort(Vector items, Vector labels, 
		Vector details, 
		int lo, int hi, int field) {
	 
	    int i=lo, j=hi+1;
	    String t = (String) labels.elementAt(lo);
	
	    while (true) {
	        // i moves right past labels not greater than the pivot and j moves left past labels
	        // greater than it; they stop at a pair to swap or when they cross.
	        do i++; while( i<=hi && ((String) labels.elementAt(i)).compareTo(t) <= 0 );
	        do j--; while( j>=lo && ((String) labels.elementAt(j)).compareTo(t) > 0 );
	        if (i>=j)  {
	            break;
	        }
	        swapEntries(items, labels, details, i, j);
	    }
	    // Puts the pivot at j, its final place. Example: labels C, A, D, B swap D and B to give C,
	    // A, B, D, then the pivot swap gives B, A, C, D.
	    swapEntries(items, labels, details, lo, j);
	    // Each side is sorted only when it has at least two entries.
	    if (lo < j-1) {
	        quickSort(items, labels, details, lo, j-1, field);
	    }
	    if (j+1 < hi) {
	        quickSort(items, labels, details, j+1, hi, field);
	    } 
	}

	/**
	 * Returns the first value of a string field, or null when the field is unsupported, empty, not
	 * of string type, or blank; a value that is not blank is returned untrimmed.
	 */
	private static String getStringField(PIMItem item, int field) {
	    String v;
	    if (!item.getPIMList().isSupportedField(field) || item.countValues(field) == 0) {
	        return null;
	    }
	        
	    if (item.getPIMList().getFieldDataType(field) != Contact.STRING) {
	        return null;
	    }
	    v = item.getString(field, 0);
	    if (v == null || v.trim().length() == 0) {
	        return null;
	    }
	    return v;
	}
	
	/**
	 * Tries the formatted name, then the name as one string, then a name array joined as given
	 * name and family name; "???" when none of them gives a value.
	 */
	private static String getDisplayName(PIMItem item) {
	    String v;
	    if (item.getPIMList().isSupportedField(Contact.FORMATTED_NAME)
	            && item.countValues(Contact.FORMATTED_NAME) != 0) {
	        v = item.getString(Contact.FORMATTED_NAME, 0);
	        if (v != null && v.trim().length() != 0) {
	            return v;
	        }
	        
	    }
	    if (item.getPIMList().isSupportedField(Contact.NAME)
	            && item.countValues(Contact.NAME) != 0) {
	
	        if (item.getPIMList().getFieldDataType(Contact.NAME) == Contact.STRING) {
	            v = item.getString(Contact.NAME, 0);
	            if (v != null && v.trim().length() != 0) {
	                return v;
	            }
	        } else if (item.getPIMList().getFieldDataType(Contact.NAME) == Contact.STRING_ARRAY) {
	            String[] v2 = item.getStringArray(Contact.NAME, 0);
	            // For a name array, given "Ann" and no family name give "Ann"; when both parts are
	            // null the result is an empty string.
	            if (v2 == null) return "???";
	            try {
	                StringBuffer b = new StringBuffer();
	
	                if (v2[Contact.NAME_GIVEN] != null) {
	                    b.append(v2[Contact.NAME_GIVEN]);
	                }
	
	                if (v2[Contact.NAME_FAMILY] != null) {
	                    if (b.length() > 0) 
	                        b.append(" ");
	                    b.append(v2[Contact.NAME_FAMILY]);
	                }
	                return b.toString().trim();
	            } catch (Exception err) {
	            }
	        }
	    }
	    return "???";
	}




	private ItemPanel infoScreen;
	private ImageCarousel modeChooser;
	
	/**
	 * Pads one-digit values, so 7 gives "07" and 12 gives "12".
	 */
	private static String twoDigits(int v) {
	    if (v < 10) {
	        return "0" + v;
	    }
	    return String.valueOf(v);
	}

	/**
	 * Built once; onCommand replaces the text of item 0 before each display, and this screen
	 * listens so OK commands reach the infoScreen branch.
	 */
	private ItemPanel getInfoScreen() {
	    if (infoScreen == null) {
	        infoScreen = ScreenCanvas.create(null).newPage(3);
	
	        SmileyTextBox t = new SmileyTextBox("<info>");
	        t
	            .setFont2(Font.getFont(
	                    ScreenCanvas.toFontFace(Font.FACE_SYSTEM),
	                    ScreenCanvas.toFontStyle(Font.STYLE_PLAIN),
	                    ScreenCanvas.toFontSize(Font.SIZE_SMALL)));
	
	        infoScreen.addItem(t);
	        infoScreen.setCommandListener2(this);
	        infoScreen.setDefaultCommand(new Command(resources.getText(9), Command.CANCEL, 0));
	        
	    }
	    return infoScreen;
	}

	private ItemList getListView() {
	    // Built once; its listener is this screen, so choosing a row reaches the listView branch
	    // of onCommand.
	    if (listView == null) {
	        listView = new ItemList(this, 16, 16, Font.getFont(ScreenCanvas.toFontFace(Font.FACE_SYSTEM),
	            ScreenCanvas.toFontStyle(Font.STYLE_PLAIN),
	            ScreenCanvas.toFontSize(Font.SIZE_SMALL)));
	        listView.setCommandListener2(this);
	        listView.getLayout().setMarginC(2, 0);
	        listView.getLayout().setMarginA(2, 0);
	        listView.getLayout().setMarginB(2, 0);
	    }
	    return listView;
	}

	
	private ImageCarousel getModeChooser() {
	    if (modeChooser == null) {
	        // Index 0 is the contact list view and index 1 the sync view, matching the two cases
	        // in applyMode.
	        modeChooser = new ImageCarousel(new String[] {
	            resources.getText(17),
	            resources.getText(6),
	            },
	            new Image[] {
	            IconLoader.getIcon(111),
	            IconLoader.getIcon(110)});
	        
	        modeChooser.setDefaultCommand(null);
	
	        modeChooser.disable(false);
	        // Carousel change notices go to onSlotChanged, which calls applyMode.
	        modeChooser.setScrollListener(this);
	        modeChooser.setImageLoader(this, 0);
	        modeChooser.getLayout().setMarginB(0, 0);
	
	        modeChooser.setMode(1);
	        modeChooser.hideTitle(false);
	        modeChooser.setIndex(12288);
	
	        // Forces the first applyMode call to build the content.
	        lastSelected = -1;
	    }
	    return modeChooser;
	}

	/**
	 * Data for the list view: type 0 is the label, 1 the detail, 2 and 3 have no value; other types
	 * throw.
	 */
	public Object getItem(int t, int i) {
	    // i must lie within the vectors filled by updateScroll.
	    switch (t) {
	    case 0:
	        return (String) labels.elementAt(i);
	    case 1:
	        return (String) details.elementAt(i);
	    case 2:
	    case 3:
	        return null;
	    default:
	        throw new RuntimeException("Unknown type");
	    }
	}


	public void onSlotChanged(int changeType, Component source) {
	    if (source == modeChooser) {
	        switch (changeType) {
	        // Change type 5 from the carousel rebuilds the content for the new selection.
	        case 5:
	            if (source.equals(modeChooser)) {
	                applyMode();
	            }
	            break;
	        }
	    } else if (source instanceof SmileyTextBox) {
	        // 0 highlights the text box, 1 restores the plain background
	        switch (changeType) {
	        case 0:
	            source.setBackground(0x87CEFA);
	            source.requestRepaint();
	            break;
	        case 1:
	            source.setBackground(0xFFFFFF);
	            source.requestRepaint();
	            break;
	        }
	    }
	}


	/**
	 * Rebuilds the screen content for the carousel selection; the carousel is always added last,
	 * under the mode's own items.
	 */
	private void applyMode() {
	    int selected = getModeChooser().getSelectedIndex();
	    // Nothing to do with no selection, or when the content already matches it.
	    if (selected == -1 || selected == lastSelected) return;
	    
	    clearItems();
	    
	    if (selected == 0) {
	        
	        setLabelText(resources.getText(17));
	        
	        addItem(getListView());
	        selectItem(0);
	        addItem(getModeChooser());
	
	    } else if (selected == 1) {
	        
	        setLabelText(resources.getText(6));
	        
	        // Without a known revision only the upload item and an explanation are shown; the
	        // download item appears once a revision exists.
	        if (backupCount == -1) {
	            addItem(getPrimaryItem());
	            getInfoView().setText(resources.getText(100));
	            addItem(getInfoView());
	        } else {
	            addItem(getPrimaryItem());
	            
	            if (secondaryItem == null) {
	                secondaryItem = new AnimatedImage(IconLoader.getIcon(113));
	                secondaryItem.setLabelText(resources.getText(70));
	                secondaryItem.setOverlayEnabled(true);
	                secondaryItem.setOverlayAlign(8);
	                configureItem(secondaryItem, resources.editCommand);
	            }
	            addItem(secondaryItem);
	            {
	                // The %1 placeholder is replaced by the last sync time in the form YYYY-MM-DD
	                // HH:MM.
	                getInfoView().setText(AppController.replaceAll(resources.getText(83), 
	                        "%1", 
	                        toISODateTime(backupDate)));
	                addItem(getInfoView());
	            }
	        }
	        
	        selectItem(0);
	        addItem(getModeChooser());
	    }
	    
	    getModeChooser().scrollStep(0, 0, 0, null);
	
	    notifyUpdated();
	    // Recorded only after the rebuild, so the next call with the same selection returns early.
	    lastSelected = selected;
	}


	/**
	 * Formats the time as YYYY-MM-DD HH:MM in the default time zone; the month gets 1 added
	 * because Calendar months start at 0, and seconds are dropped.
	 */
	private static String toISODateTime(Date backupDate2) {
	    Calendar c = Calendar.getInstance();
	    c.setTime(backupDate2);
	    StringBuffer b = new StringBuffer();
	    b.append(c.get(Calendar.YEAR)).append('-').append(twoDigits(c.get(Calendar.MONTH)+1)).append('-').append(twoDigits(c.get(Calendar.DATE)));
	    b.append(' ').append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(c.get(Calendar.MINUTE)));
	    return b.toString();
	}


	private SmileyTextBox infoView;

	public boolean scrollStep(int direction, int rotation_quanta, int start, Rect row) {
	    // Directions 2 and 5 always go to the carousel; when it cannot move further, 2 jumps to
	    // its last entry and 5 to its first, so it wraps around. Any other direction is left to
	    // the container.
	    if (direction == 2 || direction == 5) {
	        // Uses the field directly, so getModeChooser must already have run; onActivated
	        // ensures this through applyMode.
	        if (!modeChooser.scrollStep(direction, 0, 0, null)) {
	            if (direction == 2)
	                modeChooser.setSelectedIndex(modeChooser.size() - 1, true);
	            else
	                modeChooser.setSelectedIndex(0, true);
	        }
	    } else {
	        return super.scrollStep(direction, rotation_quanta, start, row);
	    }
	    return true;
	}
	/**
	 * One text box shared by both sync layouts; applyMode sets its text each time.
	 */
	private SmileyTextBox getInfoView() {
	    if (infoView == null) {
	        infoView = new SmileyTextBox();
	        
	        infoView.getLayout().setMarginC(2, 0);
	        infoView.getLayout().setMarginB(2, 0);
	        infoView.getLayout().setMarginA(2, 0);
	        infoView.setBackground(0xFFFFFF);
	        

	        infoView.setSize(0, 0);
	        infoView.setScrollOffset(0);
	        int faces = ScreenCanvas.toFontFace(Font.FACE_SYSTEM);
	        int styles = ScreenCanvas.toFontStyle(Font.STYLE_PLAIN);
	        int sizes = ScreenCanvas.toFontSize(Font.SIZE_SMALL);
	        infoView.setFont2(Font.getFont(faces,styles,sizes));
	                                                                                                                                                                                                                                                  
	        infoView.disable(false);
	
	        
	    }
	    return infoView;
	}


	/**
	 * Choosing the primary item shows the upload prompt and choosing the secondary item the
	 * download prompt, through their branches in onCommand.
	 */
	private AnimatedImage primaryItem;
	private AnimatedImage secondaryItem;
	private AnimatedImage getPrimaryItem() {
	    if (primaryItem == null) {
	        primaryItem = new AnimatedImage(IconLoader.getIcon(112));
	        primaryItem.setLabelText(resources.getText(6));
	        primaryItem.setOverlayEnabled(true);
	        primaryItem.setOverlayAlign(8);
	        configureItem(primaryItem, resources.editCommand);
	    }
	    return primaryItem;
	}


	/**
	 * Shared setup for both sync items; the listener and scroll listener route their commands to
	 * onCommand and their change notices to onSlotChanged.
	 */
	private void configureItem(AnimatedImage b, Command c) {
	    b.setIndex(3);
	    b.setSize(-1, 0xFFFFFF);
	    b.getLayout().setMarginA(2, 0);
	    b.getLayout().setMarginB(2, 0);
	    b.getLayout().setMarginC(5, 0);
	    
	    b.setCommandListener2(this);
	    b.setDefaultCommand(c);
	    b.setScrollListener(this);
	}


	/**
	 * No work is done when a move animation ends.
	 */
	public void onMoveFinished(MoveAnimation slide, Component source) {
	}    


	/**
	 * No images are supplied for the carousel loader.
	 */
	public Image getImage(Component source, int item) {
	    return null;
	}


	/**
	 * Give other classes in the package the loaded contacts and the lazily built list view.
	 */
	static Vector contactsOf(ContactListScreen screen) {
	    return screen.items2;
	}


	static ItemList listViewOf(ContactListScreen screen) {
	    return screen.getListView();
	}
	
	    
	}
