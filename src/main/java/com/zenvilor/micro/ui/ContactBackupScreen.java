/*
 * Lists the device's phone-book contacts and exports them to, or imports them from, vCards through
 * the app's PIM service. An icon menu switches between a sorted contact list and a backup panel
 * with start and import buttons. refreshView rebuilds the screen only when the menu selection
 * differs from the one last drawn. Slow work runs on a new thread each time: the mode field, set
 * just before the thread starts, tells run whether to load, import then reload, or export. Loading
 * fills three parallel Vectors that are sorted together and read by getCellContent to draw rows.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.text.ActionListener;
import com.zenvilor.micro.text.AnimatedImage;
import com.zenvilor.micro.text.AppDisplay;
import com.zenvilor.micro.text.BaseScreen;
import com.zenvilor.micro.text.ChoiceBox;
import com.zenvilor.micro.text.ChoiceListener;
import com.zenvilor.micro.text.Container;
import com.zenvilor.micro.text.EmoticonTextItem;
import com.zenvilor.micro.text.FormScreen;
import com.zenvilor.micro.text.IconMenu;
import com.zenvilor.micro.text.ItemEvent;
import com.zenvilor.micro.text.ItemList;
import com.zenvilor.micro.text.ItemSource;
import com.zenvilor.micro.text.Widget;
import com.zenvilor.micro.text.graphics.Graphics2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import javax.microedition.pim.PIMItem;

/**
 * The screen is the listener for its own buttons, menus and forms, the row source for its list
 * view, and the Runnable for every worker thread it starts.
 */
public class ContactBackupScreen extends BaseScreen implements ActionListener, ChoiceListener, ItemSource, Runnable {

    private MainController app;
    private ContactList contactList;
    /**
     * contacts, labels and subtitles are parallel: index i in each describes the same contact, and
     * swapRows keeps them aligned while sorting.
     */
    private Vector contacts;
    private Vector labels, subtitles;
    /**
     * Mode 1 makes each row's subtitle the first phone number, else the first email, else an empty
     * string; the sort order always comes from the labels.
     */
    private int sortMode;
    private ItemList contactListView;
    private EmoticonTextItem detailText;
    private AnimatedImage startButton, cancelButton;
    /**
     * Cleared by the back command; loadContacts checks it before each item and stops enumerating
     * once it is false.
     */
    private boolean running;
    private Command cancelCommand;
    private Command startCommand;
    private IconMenu modeMenu;
    /**
     * Menu index that refreshView last drew, or -1 to force the next refreshView to rebuild.
     */
    int lastSelected;
    private static final int MODE_LOAD_FULL = 0;
    private static final int MODE_LOAD_DETAIL = 1;
    private static final int MODE_BACKUP = 2;
    /**
     * Read by run to choose its work; each caller sets it right before starting a thread.
     */
    private int mode;
    private FormScreen infoScreen;
    private Command okCommand = Container.defaultCommand;
    /**
     * -1 means no earlier backup is known, which selects the "no backup" texts and leaves the
     * cancel button off the backup panel.
     */
    private int lastBackupCount = -1;
    private Date lastBackupDate;

    public ContactBackupScreen() {
        super("");
        sortMode = 1;
        app = MainController.getInstance();
        setListener(this);
        addCommand(app.backCommand);
        // Both commands have type OK, so onCommand tells them apart by identity after checking the
        // type.
        startCommand = new Command(app.getString(6), Command.OK, 0);
        cancelCommand = new Command(app.getString(70), Command.OK, 0);
    }

    /**
     * refreshView runs before the thread so the view appears at once; running must be true before
     * loading, or loadContacts returns at the first item without sorting or queuing a refresh.
     */
    public void startLoading() {
        AppDisplay.getInstance(null).setStatus(app.getString(60));
        refreshView();
        running = true;
        mode = MODE_LOAD_FULL;
        new Thread(this).start();
    }

    /**
     * Close errors are ignored, and the list reference is dropped either way.
     */
    public void releaseLists() {
        contacts = null;
        labels = subtitles = null;
        if (contactList != null) {
            try {
                contactList.close();
            } catch (Exception ignored) {
            }
        }
        contactList = null;
    }

    public void dispose() {
        super.dispose();
        app = null;
    }

    /**
     * The back command is checked first, so it works from any widget; the other branches are
     * chosen by which widget sent the command.
     */
    public void onCommand(Command command, Widget widget) {
        if (command == app.backCommand) {
            running = false;
            app.popScreen();
        } else if (widget == contactListView) {
            // An empty list has no valid selection to look up in contacts.
            if (contactListView.size() <= 0) return;
            // List positions match contacts indexes because the sort moves all three Vectors
            // together.
            Contact contact = (Contact) contacts.elementAt(contactListView.getSelectedIndex());
            Widget menu = null;
            try {
                menu = buildContactMenu(contact);
            } catch (Exception e) {
                ChoiceBox cb = new ChoiceBox(Choice.IMPLICIT, new String[]{e.getClass().getName()}, new Image[]{null});
                menu = cb;
            }
            FormScreen detail = AppDisplay.getInstance(null).createForm(3);
            detail.addCommand(new Command(app.getString(4), Command.BACK, 0));
            detail.setWidget(menu);
            AppDisplay.getInstance(null).show(detail);
        } else if (widget == infoScreen) {
            // The info screen's own CANCEL command fails this test and is ignored here.
            if (command.getCommandType() == Command.OK) {
                if (command == startCommand) {
                    AppDisplay.getInstance(null).setStatus(app.getString(5));
                    mode = MODE_BACKUP;
                    new Thread(this).start();
                } else if (command == cancelCommand) {
                    AppDisplay.getInstance(null).setStatus(app.getString(71));
                    mode = MODE_LOAD_DETAIL;
                    new Thread(this).start();
                }
            }
        } else if (widget == startButton) {
            // The confirmation text differs depending on whether an earlier backup is known.
            if (lastBackupCount == -1) {
                ((EmoticonTextItem) getInfoScreen().getWidget(0)).setText(app.getString(96));
            } else {
                ((EmoticonTextItem) getInfoScreen().getWidget(0)).setText(app.getString(97));
            }
            getInfoScreen().setFocusIndex(0);
            getInfoScreen().addCommand(startCommand);
            AppDisplay.getInstance(null).show(getInfoScreen());
        } else if (widget == cancelButton) {
            ((EmoticonTextItem) getInfoScreen().getWidget(0)).setText(app.getString(99));
            getInfoScreen().setFocusIndex(0);
            getInfoScreen().addCommand(cancelCommand);
            AppDisplay.getInstance(null).show(getInfoScreen());

        } else if (command == okCommand) {

            // The sender is a contact detail box from buildContactMenu, whose value is the Vector
            // of URI prefixes, one per row.
            Vector oldValues = (Vector) widget.getValue();
            int index = ((Choice) widget).getSelectedIndex();
            String uri = (String) oldValues.elementAt(index);
            String data = ((Choice) widget).getString(index);

            // Rows with a null prefix (name, organisation, title) do nothing; a phone row with
            // prefix "tel:" and text "5551234" opens "tel:5551234".
            if (uri != null && uri.length() > 0) {
                app.openUri(uri + data, null);
            }
        }
    }

    /**
     * prepare runs before every mode; after each mode the backup count and date are re-read from
     * the PIM service for the backup panel.
     */
    public void run() {
        try {
            prepare();
            switch (mode) {
                case MODE_LOAD_FULL:
                    loadContacts();
                    lastBackupCount = app.getPimService().getLastBackupCount();
                    lastBackupDate = app.getPimService().getLastBackupDate();
                    AppDisplay.getInstance(null).hideProgress();
                    break;
                // Import replaces the phone book, so the list is reloaded afterwards to show the
                // new contents.
                case MODE_LOAD_DETAIL:
                    importContacts();
                    lastBackupCount = app.getPimService().getLastOperationCount();
                    lastBackupDate = app.getPimService().getLastBackupDate();
                    loadContacts();
                    AppDisplay.getInstance(null).hideProgress();
                    AppDisplay.getInstance(null).showAlert(null, app.getString(95), null, app.getString(57), null);
                    break;
                case MODE_BACKUP:
                    exportContacts();
                    lastBackupCount = app.getPimService().getLastOperationCount();
                    lastBackupDate = app.getPimService().getLastBackupDate();

                    AppDisplay.getInstance(null).hideProgress();
                    AppDisplay.getInstance(null).showAlert(null, app.getString(94), null, app.getString(57), null);
                    // Resetting lastSelected makes refreshView rebuild the backup panel with the
                    // new date and the cancel button.
                    lastSelected = -1;
                    refreshView();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage;
            AppDisplay.getInstance(null).hideProgress();
            if (e instanceof SecurityException) {
                errorMessage = app.getString(132);
            } else if (e instanceof ConnectionNotFoundException || e instanceof IOException) {
                errorMessage = app.getString(135);
            } else if (e instanceof Exception) {
                errorMessage = app.getString(136);
            } else {
                errorMessage = e.getClass().getName() + "\n" + e.getMessage();
            }

            // The alert sends back to this screen, so dismissing it runs the back branch of
            // onCommand, which stops loading and pops the screen.
            AppDisplay.getInstance(null).showAlert(null, errorMessage, null, app.backCommand, null).setListener(this);
        }
    }

    /**
     * The list is opened read-write because importContacts removes and commits items on this same
     * list.
     */
    private void loadContacts() {
        if (contactList != null) {
            try {
                contactList.close();
            } catch (Exception ex) {
            }
        }
        contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        contacts = new Vector();
        labels = new Vector();
        subtitles = new Vector();

        for (Enumeration e = contactList.items(); e.hasMoreElements(); ) {
            // An early return leaves the rows unsorted and queues no refresh.
            if (!running) return;
            PIMItem c = (PIMItem) e.nextElement();
            contacts.addElement(c);
            String name = null;
            try {
                name = getDisplayName(c);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // getDisplayName returns "???" on its own failure paths, so this fallback applies only
            // when it throws.
            if (name == null) name = "<Incomplete data>";
            labels.addElement(name);
            String subtitle = "";
            switch (sortMode) {
                case 1:
                    subtitle = getFieldValue(c, Contact.TEL);
                    if (subtitle == null) {
                        subtitle = getFieldValue(c, Contact.EMAIL);
                        if (subtitle == null) subtitle = "";
                    }
                    break;
            }
            subtitles.addElement(subtitle);
        }

        // sortRows reads labels.elementAt(left) at once, so it needs at least one row.
        if (contacts.size() > 0) sortRows(contacts, labels, subtitles, 0, contacts.size() - 1, sortMode);
        // The refresh is queued only after all rows are added and sorted.
        resources.enqueue(new RefreshTask(this));
    }

    /**
     * Swaps index a and index b in all three Vectors, so each row's contact, label and subtitle
     * stay together.
     */
    private void swapRows(Vector contacts, Vector labels, Vector subtitles, int a, int b) {
        Object swap = contacts.elementAt(a);
        contacts.setElementAt(contacts.elementAt(b), a);
        contacts.setElementAt(swap, b);
        swap = labels.elementAt(a);
        labels.setElementAt(labels.elementAt(b), a);
        labels.setElementAt(swap, b);
        swap = subtitles.elementAt(a);
        subtitles.setElementAt(subtitles.elementAt(b), a);
        subtitles.setElementAt(swap, b);
    }

    /**
     * Recursive quicksort on the labels, upper-cased so case is ignored, using the first row as
     * pivot. Example: labels b, A, c with left 0 and right 2 give pivot "B"; l stops at 2 on "C",
     * r stops at 1 on "A"; since l >= r the loop ends, rows 0 and 1 swap to A, b, c, and neither
     * side has two rows, so no recursion follows.
     */
    private void sortRows(Vector contacts, Vector labels, Vector subtitles, int left, int right, int sortMode) {
        int l = left + 1;
        int r = right;
        String pivotKey = ((String) labels.elementAt(left)).toUpperCase();
        while (true) {
            // Keys equal to the pivot stay on the left side.
            while ((l <= right) && (((String) labels.elementAt(l)).toUpperCase().compareTo(pivotKey)) <= 0) {
                l++;
            }
            while ((r >= left) && (((String) labels.elementAt(r)).toUpperCase().compareTo(pivotKey)) > 0) {
                r--;
            }

            if (l >= r) {
                break;
            }

            swapRows(contacts, labels, subtitles, l, r);
        }

        // r ends at the last row whose key is not above the pivot, so the swap puts the pivot in
        // its final place.
        swapRows(contacts, labels, subtitles, left, r);
        // Only ranges of two or more rows are sorted further.
        if (left < (r - 1)) {
            sortRows(contacts, labels, subtitles, left, r - 1, sortMode);
        }
        if ((r + 1) < right) {
            sortRows(contacts, labels, subtitles, r + 1, right, sortMode);
        }
    }

    /**
     * Writes the contacts Vector as it stood at the last load.
     */
    private void exportContacts() throws UnsupportedEncodingException {
        app.getPimService().writeVCards(contacts);
    }

    /**
     * The vCards are read before anything is removed, so if reading throws, the existing contacts
     * stay. Every existing item is then removed, and only after that are the imported ones
     * committed.
     */
    private void importContacts() {
        Contact[] imported = app.getPimService().readVCards(contactList, false, "VCARDXEP/0054");
        // first remove all existing contacts

        for (Enumeration en = contactList.items(); en.hasMoreElements(); ) {
            contactList.removeContact((Contact) en.nextElement());
        }

        // commit all imported ones
        for (int i = 0; i < imported.length; i++) {
            ((PIMItem) imported[i]).commit();
        }
        // Drops the array reference and asks the VM to collect garbage.
        imported = null;
        System.gc();
    }

    /**
     * Gets the the value of the field, or null if the item doesn't
     * have this field.
     *
     * @param item the PIMItem to query
     * @param fld  the field to return a value for
     * @return the value, or null if the item doesn't have this field.
     */
    String getFieldValue(PIMItem item, int fld) {
        // Gives null when the list does not support the field, when the item has no value for it,
        // when the field is not a string, or when the first value is blank; only value 0 is ever
        // read.
        if (!item.getPIMList().isSupportedField(fld))
            return null;

        int count = item.countValues(fld);

        if (count == 0)
            return null;

        if (item.getPIMList().getFieldDataType(fld) !=
                PIMItem.STRING)
            return null;

        String result = item.getString(fld, 0);

        if ((result == null) || (result.trim().length() == 0))
            return null;
        return result;
    }

    /**
     * Gets the display name for item based the field data type
     *
     * @param item the PIM item to get a name for.
     */
    String getDisplayName(PIMItem item) {
        // Prefers a non-blank formatted name, then the name field as one string, then given and
        // family name from the name array joined by a space.
        if (item.getPIMList().isSupportedField(Contact.FORMATTED_NAME)) {
            if (item.countValues(Contact.FORMATTED_NAME) != 0) {
                String formatted = item.getString(Contact.FORMATTED_NAME, 0);
                if (formatted != null && formatted.trim().length() != 0)
                    return formatted;
            }
        }

        if (item.getPIMList().isSupportedField(Contact.NAME)) {
            if (item.countValues(Contact.NAME) != 0) {
                if (item.getPIMList().getFieldDataType(Contact.NAME) == PIMItem.STRING) {

                    String name = item.getString(Contact.NAME, 0);
                    if (name != null && name.trim().length() != 0)
                        return name;
                } else if (item.getPIMList().getFieldDataType(Contact.NAME) == PIMItem.STRING_ARRAY) {
                    String names[] = item.getStringArray(Contact.NAME, 0);
                    if (names != null) {
                        try {
                            StringBuffer sb = new StringBuffer();
                            if (names[Contact.NAME_GIVEN] != null)
                                sb.append(names[Contact.NAME_GIVEN]);

                            if (names[Contact.NAME_FAMILY] != null) {
                                if (sb.length() > 0) sb.append(" ");
                                sb.append(names[Contact.NAME_FAMILY]);
                            }

                            // If both name parts are null this returns "", not "???", and
                            // loadContacts keeps that empty label.
                            return sb.toString().trim();
                        } catch (Exception e) {
                            // For example, an array too short for the given or family index lands
                            // here.
                            return "???";
                        }
                    }
                }
            }
        }

        return "???";
    }

    /**
     * Built once; widget 0 is the text item that onCommand rewrites before each show, and the
     * listener lets start and cancel reach onCommand with widget == infoScreen.
     */
    private FormScreen getInfoScreen() {
        if (infoScreen == null) {
            infoScreen = AppDisplay.getInstance(null).createForm(3);
            EmoticonTextItem info = new EmoticonTextItem("<info>");
            info.setFont(Font.getFont(resources.getFontFace(Font.FACE_SYSTEM), resources.getFontStyle(Font.FACE_SYSTEM), resources.getFontSize(Font.SIZE_SMALL)));
            infoScreen.setWidget(info);
            infoScreen.setListener(this);
            infoScreen.addCommand(new Command(app.getString(9), Command.CANCEL, 0));
        }
        return infoScreen;
    }

    // list view backed by this screen's row data
    private ItemList getListView() {
        if (contactListView == null) {
            // The list takes this screen as its source, so its cells come from getCellContent.
            contactListView = new ItemList(this, 16, 16, Font.getFont(resources.getFontFace(Font.FACE_SYSTEM), resources.getFontStyle(Font.FACE_SYSTEM), resources.getFontSize(Font.SIZE_SMALL)));
            contactListView.setListener(this);
            contactListView.getLayout().setPadding(2, 0);
            contactListView.getLayout().setMargin(2, 0);
            contactListView.getLayout().setBorder(2, 0);
        }
        return contactListView;
    }

    /**
     * Built once with two entries: index 0 draws the contact list and index 1 the backup panel;
     * creating it resets lastSelected so the first refreshView draws.
     */
    private IconMenu getModeMenu() {
        if (modeMenu == null) {
            modeMenu = new IconMenu(new String[]{
                    app.getString(17),
                    app.getString(6)
            }, new Image[]{
                    Icons.get(111),
                    Icons.get(110)
            });
            modeMenu.setDefaultCommand((Command) null);
            modeMenu.setWrap(false);
            modeMenu.setChoiceListener(this);
            modeMenu.setChoiceListener(this, 0);
            modeMenu.getLayout().setBorder(0, 0);
            modeMenu.setLayoutMode(1);
            modeMenu.setScrollable(false);
            modeMenu.setFlags(12288);
            lastSelected = -1;
        }
        return modeMenu;
    }

    public boolean handleKey(int keyCode, int repeatCount, int gameAction, Graphics2 g) {
        // Key codes 2 and 5 move the mode menu; all other keys go to the base screen.
        if (keyCode != 2 && keyCode != 5) return super.handleKey(keyCode, repeatCount, gameAction, g);
        scrollSelection(keyCode);
        return true;
    }

    /**
     * If moveSelection leaves the index unchanged, the selection wraps: direction 2 jumps to the
     * last entry and any other direction to the first.
     */
    public void scrollSelection(int dir) {
        int oldSelection = modeMenu.getSelectedIndex();
        modeMenu.moveSelection(dir);
        // wrap around when the selection did not move
        if (oldSelection == modeMenu.getSelectedIndex()) {
            if (dir == 2) modeMenu.setSelectedIndex(modeMenu.size() - 1, true);
            else modeMenu.setSelectedIndex(0, true);
        }
    }

    /**
     * Each row added to the box gets a URI prefix at the same index in values, which onCommand
     * joins with the row text; the name row comes first with a null prefix.
     */
    private Widget buildContactMenu(Contact contact) {
        ChoiceBox box = new ChoiceBox(Choice.IMPLICIT);
        box.setListener(this);
        Vector values = new Vector();
        box.setValues(values);
        box.setColor(-1);
        box.getLayout().setBorder(0, 0);
        ContactList contactList = (ContactList) contact.getPIMList();
        box.append(getDisplayName(contact), Icons.get(118));
        values.addElement(null);
        int[] phoneAttributes = new int[]{Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK};
        boolean flag = false;
        String label = "";
        String text = "";
        // The phone row shows the first number that has a mobile, home or work attribute the list
        // supports, or the first number if none does.
        if (contactList.isSupportedField(Contact.TEL) && contact.countValues(Contact.TEL) != 0) {
            flag = false;
            int len = contact.countValues(Contact.TEL);
            for (int i = 0; i < len; i++) {
                String value = contact.getString(Contact.TEL, i);
                int attr = contact.getAttributes(Contact.TEL, i);
                for (int j = 0; j < phoneAttributes.length; j++) {
                    if (!contactList.isSupportedAttribute(Contact.TEL, phoneAttributes[j])) continue;
                    if ((phoneAttributes[j] & attr) != 0) {
                        flag = true;
                        text = value;
                        label = app.getString(137);
                        break;
                    }
                }
                if (flag) break;
            }

            // label starts as "" and is only replaced by strings from app.getString, so when a
            // match was found, the matched number is shown.
            if (!flag) {
                box.append(contact.getString(Contact.TEL, 0), Icons.get(119));
                values.addElement("tel:");
            } else if (label != null) {
                box.append(text, Icons.get(119));
                values.addElement("tel:");
            }
        }

        int[] emailAttributes = new int[]{Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK};
        flag = false;
        // Picks the email address the same way as the phone number, falling back to the first
        // address.
        if (contactList.isSupportedField(Contact.EMAIL) && contact.countValues(Contact.EMAIL) != 0) {
            flag = false;
            int len = contact.countValues(Contact.EMAIL);
            for (int i = 0; i < len; i++) {
                String value = contact.getString(Contact.EMAIL, i);
                int attr = contact.getAttributes(Contact.EMAIL, i);
                for (int j = 0; j < emailAttributes.length; j++) {
                    if (!contactList.isSupportedAttribute(Contact.EMAIL, emailAttributes[j])) continue;
                    if ((emailAttributes[j] & attr) != 0) {
                        flag = true;
                        text = value;
                        label = app.getString(30);
                    }
                }
                if (flag) break;
            }

            if (!flag) {
                box.append(contact.getString(Contact.EMAIL, 0), Icons.get(117));
                values.addElement("mailto:");
            } else if (label != null) {
                box.append(text, Icons.get(117));
                values.addElement("mailto:");
            }
        }

        // Organisation and title rows get a null prefix, so selecting them opens nothing.
        if (contactList.isSupportedField(Contact.ORG) && contact.countValues(Contact.ORG) != 0) {
            String value = contact.getString(Contact.ORG, 0);
            String cmd = app.getString(138);
            box.append(value, Icons.get(116));
            values.addElement(null);
        }
        if (contactList.isSupportedField(Contact.TITLE) && contact.countValues(Contact.TITLE) != 0) {
            String value = contact.getString(Contact.TITLE, 0);
            box.append(value, Icons.get(120));
            values.addElement(null);
        }

        return box;
    }

    /**
     * The row argument picks the field and the column argument picks the contact: row 0 gives the
     * label and row 1 the subtitle.
     */
    public Object getCellContent(ItemList itemList, int row, int column) {
        switch (row) {
            case 0:
                return (String) labels.elementAt(column);
            case 1:
                return (String) subtitles.elementAt(column);
            case 2:
                return null;
        }
        return null;
    }

    public void onListEvent(ItemEvent ev, Widget w) {
    }

    public Image getItemImage(Widget sender, int index) {
        return null;
    }

    /**
     * Focus code 5 on the mode menu rebuilds the view; text items turn light blue on code 0 and
     * white on code 1.
     */
    public void onFocusChanged(int keyCode, Widget widget) {
        if (widget == modeMenu) {
            switch (keyCode) {
                case 5:
                    if (widget.equals(modeMenu)) refreshView();
                    break;
            }
        } else if (widget instanceof EmoticonTextItem) {
            switch (keyCode) {
                case 0:
                    widget.setColor(0x87CEFA);
                    widget.invalidate();
                    break;
                case 1:
                    widget.setColor(0xFFFFFF);
                    widget.invalidate();
                    break;
            }

        }
    }

    private void refreshView() {
        int selected = getModeMenu().getSelectedIndex();
        // Nothing is rebuilt while the menu has no selection or still shows the panel already
        // drawn.
        if (selected == -1 || selected == lastSelected) return;
        clearWidgets();

        if (selected == 0) {
            setTitle(app.getString(17));
            setWidget(getListView());
            setFocusIndex(0);
            // The mode menu is added last, after focus is set to widget 0.
            setWidget(getModeMenu());
        } else if (selected == 1) {
            setTitle(app.getString(6));

            // With no known backup, the panel shows only the start button and a hint; otherwise it
            // adds the cancel button and the last backup time.
            if (lastBackupCount == -1) {
                setWidget(getStartButton());
                getDetailItem().setText(app.getString(100));
                setWidget(getDetailItem());
            } else {
                setWidget(getStartButton());
                setWidget(getCancelButton());

                // "%1" in the message is replaced by the last backup date and time.
                getDetailItem().setText(MainController.replaceAll(app.getString(83), "%1", formatDate(lastBackupDate, true)));
                setWidget(getDetailItem());
            }
            setFocusIndex(0);
            setWidget(getModeMenu());
        }
        getModeMenu().moveSelection(0);
        updateLayout();
        // Recording the index keeps later calls from rebuilding the same panel.
        lastSelected = selected;
    }

    private EmoticonTextItem getDetailItem() {
        if (detailText == null) {
            detailText = new EmoticonTextItem();
            detailText.getLayout().setPadding(2, 0);
            detailText.getLayout().setBorder(2, 0);
            detailText.getLayout().setMargin(2, 0);
            detailText.setColor(0xffffff);
            detailText.setOffset(0, 0);
            detailText.setPadding(0);
            detailText.setFont(Font.getFont(resources.getFontFace(Font.FACE_SYSTEM), resources.getFontStyle(Font.FACE_SYSTEM), resources.getFontSize(Font.SIZE_SMALL)));
            detailText.setFocusable(false);
        }
        return detailText;
    }

    private AnimatedImage getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new AnimatedImage(Icons.get(113));
            cancelButton.setLabel(app.getString(70));
            cancelButton.setOverlayEnabled(true);
            cancelButton.setOverlayAlign(8);
            styleButton(cancelButton, app.previewCommand);
        }
        return cancelButton;
    }

    private AnimatedImage getStartButton() {
        if (startButton == null) {
            startButton = new AnimatedImage(Icons.get(112));
            startButton.setLabel(app.getString(6));
            startButton.setOverlayEnabled(true);
            startButton.setOverlayAlign(8);
            styleButton(startButton, app.previewCommand);
        }
        return startButton;
    }

    /**
     * Builds "YYYY-MM-DD", plus " HH:MM" in 24-hour time when withTime is set. Calendar months
     * start at 0, so month index 2 prints as "03".
     */
    private String formatDate(Date date, boolean withTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR)).append('-');
        sb.append(padTwoDigits(c.get(Calendar.MONTH) + 1)).append('-');
        sb.append(padTwoDigits(c.get(Calendar.DATE)));
        if (withTime) {
            sb.append(' ');
            sb.append(padTwoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':');
            sb.append(padTwoDigits(c.get(Calendar.MINUTE)));
        }
        return sb.toString();
    }

    private String padTwoDigits(int n) {
        // Numbers below 10 get a leading zero, so 7 becomes "07".
        if (n < 10) return "0" + n;
        else return String.valueOf(n);
    }

    /**
     * Both buttons get the same look, command and listeners, so onCommand tells them apart only by
     * widget identity.
     */
    private void styleButton(AnimatedImage button, Command cmd) {
        button.setAlignment(3);
        button.setColors(-1, 0xffffff);
        button.getLayout().setMargin(2, 0);
        button.getLayout().setBorder(2, 0);
        button.getLayout().setPadding(5, 0);
        button.setListener(this);
        button.addCommand(cmd);
        button.setChoiceListener(this);
    }

    static Vector contactsOf(ContactBackupScreen screen) {
        // Returns the screen's own Vector, which is null after releaseLists.
        return screen.contacts;
    }

    static ItemList listViewOf(ContactBackupScreen screen) {
        // Creates the list view on first use.
        return screen.getListView();
    }
}
