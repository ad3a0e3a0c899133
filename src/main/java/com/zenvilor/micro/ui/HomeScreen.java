/*
 * Shows a group's entries as an icon grid and opens the selected entry below it, or in its place.
 * An opened entry appears as one of three widgets: a choice box of child entries, a text item with
 * the body, or an image item. In feed mode the grid stays at position 0 and the opened widget is
 * at position 1; otherwise the opened widget is the only item. Missing thumbnails and images get
 * placeholder icons and are requested from the image cache, and results come back through
 * onImageLoaded. Each open schedules a FeedTimerTask for 2000 ms and rebuilds the commands from
 * the entry's type and the widget shown.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.model.Entry;
import com.zenvilor.micro.model.Item2;
import com.zenvilor.micro.service.ImageCallback;
import com.zenvilor.micro.text.ActionListener;
import com.zenvilor.micro.text.AnimatedImage;
import com.zenvilor.micro.text.BaseScreen;
import com.zenvilor.micro.text.ChoiceBox;
import com.zenvilor.micro.text.ChoiceListener;
import com.zenvilor.micro.text.EmoticonTextItem;
import com.zenvilor.micro.text.IconMenu;
import com.zenvilor.micro.text.ItemEvent;
import com.zenvilor.micro.text.Widget;
import com.zenvilor.micro.text.render.Graphics2;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class HomeScreen extends BaseScreen implements
                                           ActionListener,
                                           ChoiceListener,
                                           ImageCallback {
    /**
     * Grid of the current group's entries, created lazily by getItemList; its row i maps to
     * entries[i].
     */
    IconMenu itemList;
    AnimatedImage imageItem;
    ChoiceBox choiceBox;
    EmoticonTextItem textItem;
    /**
     * Holds the pending FeedTimerTask; replaced on each open and cleared by cancelFeedTimer.
     */
    Timer feedTimer;
    /**
     * Row of the last opened entry, or -1 before any is opened; showGroup and reset set it back to
     * -1.
     */
    int selectedItem = -1;
    Item2 feedItems;
    /**
     * Entries of feedItems, filled by showGroup, so it must run before any method that indexes by
     * grid row.
     */
    Entry[] entries;
    MainController settings = MainController.getInstance();
    /**
     * Set when a scrolling selection step removes the text item's command; while set, handleKey
     * gives keys 2 and 5 to the base screen instead of moving the grid.
     */
    boolean commandLocked = false;
    /**
     * Chooses the layout: grid plus opened widget when true, opened widget alone when false.
     */
    boolean feedMode;

    public HomeScreen(boolean feedMode) {
        super("");
        this.feedMode = feedMode;
    }

    /**
     * Drops the controller reference after the base cleanup, so the screen must not be used
     * afterwards.
     */
    public void dispose() {
        super.dispose();
        settings = null;
    }

    /**
     * Rebuilds the grid for a new group, selects a row and opens that entry.
     */
    public void showGroup(Item2 group) {
        clearItems();
        selectedItem = -1;

        feedItems = group;

        // The title falls back to the description when the name is empty; getName() must not
        // return null.
        if (group.getName().equals("")) {
            setTitle(group.getDescription());
        } else {
            setTitle(group.getName());
        }

        entries = group.getEntries();

        Image[] images = new Image[entries.length];
        String[] groupNames = new String[images.length];
        int numberOfFeeds = entries.length;

        for (int i = 0; i < numberOfFeeds; i++) {
            if (entries[i].getThumbUrl() != null) {
                images[i] =
                        settings.getImageCache().get(entries[i].getThumbUrl());

                // On a cache miss the placeholder is shown and a load is queued; the data array
                // carries the grid and the row index so the callback can find the icon to replace.
                if (images[i] == null) {
                    images[i] = Icons.getIcon(106);
                    settings.getImageCache().load(entries[i].getThumbUrl(),
                                                 this,
                                                 new Object[] {
                                                 getItemList(), new Integer(i) });
                }
            } else {
                images[i] = Icons.getIcon(106);
            }

            groupNames[i] = entries[i].getTitle();
        }

        // Old rows are removed before the new titles and icons are set, so rows from a previous
        // group do not remain.
        getItemList().deleteAll();
        getItemList().setItems(groupNames, images);

        // An empty group selects nothing, and openSelectedItem then returns early on index -1.
        if (getItemList().size() > 0) {
            if (selectedItem == -1) {
                getItemList().setSelectedIndex(0, true);
            }
            else {
                getItemList().setSelectedIndex(selectedItem, true);
            }
        }

        // Only feed mode puts the grid on screen; in the other mode only the opened widget is
        // shown.
        if (feedMode) {
            append(getItemList());
        }

        refresh();

        // Opening with true sends a group or feed entry that has an image URL to the image branch
        // first; onCommand later reopens it with false to show its children.
        openSelectedItem(true);
    }

    /**
     * Maps the grid selection to its entry, or null when no row is selected; reads itemList
     * directly, so the grid must already exist.
     */
    public Entry selectedItem() {
        int selectedIndex = itemList.getSelectedIndex();

        if (selectedIndex == -1) {
            return null;
        } else {
            return entries[selectedIndex];
        }
    }

    public Item2 currentGroup() {
        return feedItems;
    }

    /**
     * Reports whether the text item is the opened widget: it checks position 1, or position 0 when
     * only one item is shown. For example, grid plus text gives size 2 and getItem(1) is the text
     * item, so the result is true.
     */
    public boolean hasPrevious() {
        if (size() == 0) {
            return false;
        }
        else if (size() < 2) {
            return getItem(0) == getTextItem();
        } else {
            return getItem(1) == getTextItem();
        }
    }

    /**
     * Same position test as hasPrevious, applied to the image item.
     */
    public boolean hasNext() {
        if (size() == 0) {
            return false;
        }
        else if (size() < 2) {
            return getItem(0) == getImageItem();
        } else {
            return getItem(1) == getImageItem();
        }
    }

    /**
     * Same position test as hasPrevious, applied to the choice box.
     */
    public boolean hasLast() {
        if (size() == 0) {
            return false;
        }
        else if (size() < 2) {
            return getItem(0) == getChoiceBox();
        } else {
            return getItem(1) == getChoiceBox();
        }
    }

    public int getSelectedIndex2() {
        return itemList.getSelectedIndex();
    }

    /**
     * Row selected in the choice box of child entries, or -1 when none.
     */
    public int getSelectedIndexOfGroup() {
        return getChoiceBox().getSelectedIndex();
    }

    public void setSelectedIndex2(int index) {
        itemList.setSelectedIndex(index, true);
    }

    /**
     * Acts only on entries with a null type. With scrolling it clears the text's command and locks
     * grid keys; without it, styleEntry restores the entry's command.
     */
    public void showPrevious(boolean scrollEnabled) {
        // Cleared first so an entry of another type leaves the grid keys unlocked.
        commandLocked = false;

        if (selectedItem().getType() == null) {
            getTextItem().startSelectionBackward(scrollEnabled);

            if (scrollEnabled) {
                getTextItem().setCommand((Command) null);
                commandLocked = true;
            }
            else {
                styleEntry(selectedItem(), getTextItem());
            }
        }
    }

    /**
     * Mirror of showPrevious that moves the text selection forward.
     */
    public void showNext(boolean scrollEnabled) {
        commandLocked = false;

        if (selectedItem().getType() == null) {
            getTextItem().startSelectionForward(scrollEnabled);

            if (scrollEnabled) {
                getTextItem().setCommand((Command) null);
                commandLocked = true;
            }
            else {
                styleEntry(selectedItem(), getTextItem());
            }
        }
    }

    /**
     * Extends the text selection, again only for entries with a null type.
     */
    public void showLast() {
        if (selectedItem().getType() == null) {
            getTextItem().extendSelection();
        }
    }

    public String getSelectedText() {
        return getTextItem().getSelectedText();
    }

    /**
     * Key 2 or 5 is consumed to move the grid only in feed mode and while no scrolling selection
     * holds the lock.
     */
    public boolean handleKey(int keyCode, int type, int x, Graphics2 g) {
        if (feedMode && !commandLocked &&
            (keyCode == 2 || keyCode == 5)) {
            moveSelection(keyCode);

            return true;
        }
        else {
            return super.handleKey(keyCode, type, x, g);
        }
    }

    /**
     * Scrolls the grid and wraps at an edge. The grid has wrap turned off, so an unchanged index
     * marks an edge: key 2 then selects the last row and key 5 selects the first.
     */
    public void moveSelection(int keyCode) {
        int startIndex = itemList.getSelectedIndex();
        itemList.scroll(keyCode);

        // wrap around when the list did not move
        if (startIndex == itemList.getSelectedIndex()) {
            if (keyCode == 2) {
                itemList.setSelectedIndex(itemList.size() - 1, true);
            }
            else {
                itemList.setSelectedIndex(0, true);
            }
        }
    }

    /**
     * Creates the four-column grid once. Turning wrap off is what lets moveSelection detect edges.
     */
    private IconMenu getItemList() {
        if (itemList == null) {
            itemList = new IconMenu();
            itemList.setCommand((Command) null);
            itemList.setWrap(false);
            itemList.setChoiceListener(this);
            itemList.addChoiceListener(this, 0);
            itemList.getLayout().setOffset(0, 0);
            itemList.setColumns(4);
            itemList.setStyle(12288);
        }

        return itemList;
    }

    public void initialize() {
        super.initialize();
        getItemList().setColors(0xffffff, 0xffffff);
    }

    /**
     * Creates the choice box once. previewCommand is its command until styleEntry replaces it.
     */
    private ChoiceBox getChoiceBox() {
        if (choiceBox == null) {
            choiceBox = new ChoiceBox(3);
            choiceBox.setFitPolicy(2);
            choiceBox.getLayout().setInset(0, 0);
            choiceBox.getLayout().setOffset(0, 0);
            choiceBox.getLayout().setSpacing(4, 0);
            choiceBox.setActionListener(this);
            choiceBox.setCommand(settings.previewCommand);
            choiceBox.addChoiceListener(this, 0);
            choiceBox.setChoiceListener(this);
        }

        return choiceBox;
    }

    /**
     * Icon 105 is also the placeholder that openSelectedItem uses when an image is not cached.
     */
    private AnimatedImage getImageItem() {
        if (imageItem == null) {
            imageItem = new AnimatedImage(Icons.getIcon(105));
            imageItem.setStyle(4096);
            imageItem.setOverlayEnabled(true);
            imageItem.setActionListener(this);
        }

        return imageItem;
    }

    /**
     * Read-only text item; setMaxLines(0) is passed as given.
     */
    private EmoticonTextItem getTextItem() {
        if (textItem == null) {
            textItem = new EmoticonTextItem();
            textItem.getLayout().setOffset(1, 0);
            textItem.getLayout().setInset(4, 0);
            textItem.getLayout().setSpacing(4, 0);
            textItem.setColors(0xffffff);
            textItem.setMaxLines(0);
            textItem.setScrollOffset(0, 0);
            textItem.setActionListener(this);
            textItem.setEditable(false);
        }

        return textItem;
    }

    /**
     * Only change type 5 is handled. A grid change reopens the newly selected entry; a choice box
     * change only recomputes the commands.
     */
    public void onFocusChanged(int type, final Widget widget) {
        switch (type) {
        case 5:

            if (widget.equals(itemList)) {
                openSelectedItem(true);
            } else if (widget.equals(choiceBox)) {
                updateCommands();
            }

            break;
        }
    }

    /**
     * Supplies an overlay icon for a row, or null for none. Grid rows that are articles and not
     * yet read get icon 103; choice box rows are checked against the entries of the selected
     * entry's feed.
     */
    public Image getItemImage(Widget widget, int index) {
        if (widget == itemList) {
            if (isLeaf(entries[index]) &&
                 !settings.getRssService().isRead(entries[index])) {
                return Icons.getIcon(103);
            }
            else {
                return null;
            }
        } else if (widget == choiceBox) {
            Item2 article;

            article = settings.getRssService().getFeed(selectedItem().getFeedId());

            if ((article != null) && isLeaf(article.getEntry(index)) &&
                 !settings.getRssService().isRead(article.getEntry(index))) {
                return Icons.getIcon(103);
            }
            else {
                return null;
            }
        }

        return null;
    }

    /**
     * An entry counts as an article when it exists and its type is null.
     */
    private boolean isLeaf(Entry item) {
        if ((item != null) && (item.getType() == null)) {
            return true;
        }
        else {
            return false;
        }
    }

    public void onItemChanged(ItemEvent e, Widget widget) {
    }

    /**
     * Two cases reopen with false to swap the image for the choice box: a feed entry known to the
     * RSS service, or a group entry, while the image item is at position 1. Any other command
     * cancels the timer, marks the selected entry read and is passed to the listener.
     */
    public void onCommand(Command command, Widget widget) {
        int index = itemList.getSelectedIndex();
        Item2 item = null;

        if (index >= 0) {
            // Stays null when nothing is selected or the RSS service does not know the feed.
            item = settings.getRssService().getFeed(entries[index].getFeedId());
        }

        if ((index >= 0) && "feed".equals(entries[index].getType()) &&
                item != null && (size() >= 2) &&
                (getItem(1) == getImageItem())) {
            openSelectedItem(false);
        } else if ((index >= 0) && "group".equals(entries[index].getType()) &&
                    (size() >= 2) && (getItem(1) == getImageItem())) {
            openSelectedItem(false);
        } else if (commandListener != null) {
            cancelFeedTimer();
            settings.getRssService().setRead(selectedItem(), true); // mark it read
            commandListener.onCommand(command, this);
        }
    }

    /**
     * Cancels the pending task and clears the field, so repeated calls do nothing.
     */
    private void cancelFeedTimer() {
        if (feedTimer != null) {
            feedTimer.cancel();
            feedTimer = null;
        }
    }

    /**
     * Opens the grid's selected entry. A group with a child feed gets a choice box and a group
     * without one gets its body text. A feed known to the service gets a choice box of its
     * entries. Any other entry with no image URL gets a text item, and the rest get an image item.
     * Focus then moves to the new widget, a timer is scheduled, listeners are told and commands
     * are rebuilt.
     */
    private void openSelectedItem(boolean scrollTextEnabled) {
        // Clears any text selection left from the previous entry before the text item can be
        // reused.
        getTextItem().startSelectionBackward(false);
        cancelFeedTimer();

        int index = itemList.getSelectedIndex();

        if (index == -1) {
            return;
        }

        if (feedMode) {
            int count = size();

            for (int i = 1; i < count; i++) {
                removeItem(i);
            }
        }
        else {
            clearItems();
        }

        Entry item = entries[index];
        Item2 article;

        article = settings.getRssService().getFeed(item.getFeedId());

        // With scrollTextEnabled true, a group that has an image URL skips this branch and falls
        // through to the image branch.
        if ("group".equals(item.getType()) &&
            ((item.getImageUrl() == null) || !scrollTextEnabled)) {
            if (item.getChildFeed() != null) {
                fillFeedItems(getChoiceBox(), item.getChildFeed(), index);
                getChoiceBox().setTitle(item.getTitle());
                append(getChoiceBox());
            } else {
                // text only
                getTextItem().setText(item.getBody());
                append(getTextItem());
            }
        } else if ("feed".equals(item.getType()) && (article != null) &&
                    ((item.getImageUrl() == null) || !scrollTextEnabled)) {
            fillFeedItems(getChoiceBox(), article, index);
            getChoiceBox().setTitle(item.getTitle());
            append(getChoiceBox());
        } else if (item.getImageUrl() == null) {
            // text only
            getTextItem().setText(item.getBody());
            getTextItem().setLabel(item.getTitle());
            append(getTextItem());
        } else {
            // has image Url
            Image image = settings.getImageCache().get(item.getImageUrl());

            // On a cache miss the placeholder icon is shown and a load is queued for the image
            // item and this row.
            if (image == null) {
                image = Icons.getIcon(105);
                settings.getImageCache().load(item.getImageUrl(), this,
                                             new Object[] {
                                             getImageItem(), new Integer(index) });
            }

            getImageItem().setLabel(item.getTitle());
            getImageItem().setImage(image, image.getWidth(), image.getHeight());
            append(getImageItem());
        }

        // Focus goes to the opened widget, and styleEntry gives it the command for the entry's
        // type.
        if (feedMode) {
            if (size() > 1) {
                setCurrentIndex(1);
                styleEntry(item, getItem(1));
            }
        } else {
            if (size() > 0) {
                setCurrentIndex(0);
                styleEntry(item, getItem(0));
            }
        }

        refresh();

        // The timer was cancelled at the start of this method, so at most one FeedTimerTask is
        // pending. It receives this screen and the entry, and runs 2000 ms later.
        feedTimer = new Timer();
        feedTimer.schedule(new FeedTimerTask(this, item), 2000);

        // Recorded only after a successful open; the early return on -1 leaves the old value.
        selectedItem = index;

        // Tells the screen listener with change type 5 that the opened entry changed.
        if (screenListener != null) {
            screenListener.onChange(5, this);
        }

        updateCommands();
    }

    /**
     * Picks the opened widget's style after layout. With the ticker on, a widget that fits in the
     * free width gets 4096; in feed mode the free width is the layout width minus the grid width.
     * For example, 240 minus 60 leaves 180. Otherwise image items keep 4096 and other widgets get
     * 0.
     */
    private void updateItemFit(Widget widget) {
        if (settings.isTickerEnabled() &&
                (widget.getWidth() <= getLayout().getWidth() -
                ((feedMode) ? getItemList().getWidth() : 0))) {
            widget.setStyle(4096);
        } else {
            if (widget instanceof AnimatedImage) {
                widget.setStyle(4096);
            } else {
                widget.setStyle(0);
            }
        }
    }

    /**
     * Fills the choice box with the child entries' titles and thumbnails. Both callers pass
     * getChoiceBox(), so tb and the choiceBox field refer to the same box.
     */
    private void fillFeedItems(ChoiceBox tb, Item2 item, int parent) {
        tb.deleteAll();

        Entry[] items = item.getEntries();
        Image iconimage = null;
        int feedCount = items.length;

        for (int j = 0; j < feedCount; j++) {
            if (items[j].getThumbUrl() != null) {
                iconimage =
                        settings.getImageCache().get(items[j].getThumbUrl());

                if (iconimage == null) {
                    iconimage = Icons.getIcon(106);
                    // This data array has three elements: the box, the grid row and the child row.
                    // That sets it apart from the two-element grid data used in showGroup.
                    settings.getImageCache().load(items[j].getThumbUrl(),
                                                 this,
                                                 new Object[] {
                                                 getChoiceBox(), new Integer(parent),
                                                 new Integer(j) });
                }
            } else {
                iconimage = Icons.getIcon(106);
            }

            String name = items[j].getTitle();

            choiceBox.append(name, iconimage);
        }
    }

    /**
     * Does no widget work here; the result goes through display.post to ImageLoadedTask along with
     * the data array given to load.
     */
    public void onImageLoaded(final Image image, final String key, final Object data,
                              final Exception exception) {
        display.post(new ImageLoadedTask(this, image, data, exception, key));
    }

    /**
     * Reopens with scrolling off, then cancels the timer that the reopen just scheduled, so no
     * FeedTimerTask follows a reset.
     */
    public void reset() {
        selectedItem = -1;
        openSelectedItem(false);
        cancelFeedTimer();
    }

    /**
     * After the base layout, refits the opened widget, found at position 1 in feed mode and at
     * position 0 otherwise.
     */
    protected void relayout(int x, int y) {
        super.relayout(x, y);

        if (feedMode) {
            if (size() > 1) {
                updateItemFit(getItem(1));
            }
        } else {
            if (size() > 0) {
                updateItemFit(getItem(0));
            }
        }
    }

    /**
     * Chooses the widget's command by entry type. A midlet gets favoriteCommand when installed and
     * dismissCommand when not. A null or empty type gets openCommand, and any other type gets
     * previewCommand.
     */
    private void styleEntry(Entry item, Widget widget) {
        if ("midlet".equals(item.getType())) {
            if (settings.getUserService().isInstalled(item.getName())) {
                widget.setCommand(settings.favoriteCommand);
            }
            else {
                widget.setCommand(settings.dismissCommand);
            }
        } else if ((null == item.getType()) || (item.getType().length() == 0)) {
            widget.setCommand(settings.openCommand);
        } else {
            widget.setCommand(settings.previewCommand);
        }
    }

    /**
     * Registers this screen as the choice listener of both lists only when highlighting is on;
     * otherwise null is passed. Then it opens the selected entry without scrolling.
     */
    public void startLoading() {
        ChoiceListener cl =
                (settings.isHighlightArticles()) ? this : null;

        getItemList().addChoiceListener(cl, 0);
        getChoiceBox().addChoiceListener(cl, 0);

        openSelectedItem(false);
    }

    /**
     * Rebuilds the commands from scratch for the selected entry. Nothing is added when no grid row
     * is selected.
     */
    public void updateCommands() {
        clear();
        setDefaultCommand((Command) null);

        int index = getSelectedIndex2();

        if (index < 0) {
            return;
        }

        Entry selectedItem = selectedItem();
        // -1 when no child row is selected.
        int index2 = getSelectedIndexOfGroup();

        // For a feed the command depends on what is shown. The image gives details, the text gives
        // refresh, and a selected child row of a highlighted root feed gives read-state and
        // refresh commands.
        if ("feed".equals(selectedItem.getType())) {
            if (hasNext()) {
                setDefaultCommand(settings.detailsCommand);
            }
            else if (hasPrevious()) {
                setDefaultCommand(settings.refreshCommand);
            }
            else if (index2 != -1) {
                Item2 item =
                        settings.getRssService().getFeed(selectedItem.getFeedId());

                if (settings.isHighlightArticles() && (item != null) && item.isRoot()) {
                    if (settings.getRssService().isRead(item.getEntry(index2))) {
                        addCommand(settings.markReadCommand, null);
                    } else {
                        addCommand(settings.markUnreadCommand, null);
                    }

                    addCommand(settings.refreshCommand, null);
                } else {
                    setDefaultCommand(settings.refreshCommand);
                }
            }
        } else if ("group".equals(selectedItem.getType())) {
            // A group gets details only while its image or its choice box is shown.
            if (hasNext() || hasLast()) {
                setDefaultCommand(settings.detailsCommand);
            }
        } else if ("midlet".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else if ("pim".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else if ("settings".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else if ("subscriptions".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else if ("theme".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else if ("xlex".equals(selectedItem.getType())) {
            setDefaultCommand(settings.detailsCommand);
        } else {
            int order = 0;

            // Entries with any other type, which includes articles, get commands only when
            // highlighting is on and the current group is a root.
            if (settings.isHighlightArticles() && currentGroup().isRoot()) {
                if (settings.getRssService().isRead(selectedItem)) {
                    addCommand(settings.markReadCommand, null);
                } else {
                    addCommand(settings.markUnreadCommand, null);
                }

                order++;
                addCommandGroup(settings.viewCommand, null,
                                new Command[] {
                                settings.smsCommand, settings.emailCommand
                                },
                                new Image[] {
                                null, null
                                });
                order++;

                // The language test ignores case, so for example "en-US" and "EN" both add
                // markCommand.
                if ((currentGroup().getLanguage() != null) &&
                        currentGroup().getLanguage().toLowerCase().startsWith("en")) {
                    addCommand(settings.markCommand, null);
                    order++;
                }

                if (order == 0) {
                    setDefaultCommand(settings.selectTextCommand);
                }
                else {
                    addCommand(settings.selectTextCommand, null);
                }
            }
        }
    }
}
