package unnamed;

import com.zenvilor.micro.text.AnimatedImage;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Lists the items of one channel and shows a detail pane for the selected entry. In wrap-around
 * mode the list is item 0 and the pane is item 1; otherwise the pane is the only item.
 */
public final class FeedBrowserScreen extends ItemContainer implements EventListener, CommandListener2, AnimationListener {
	ImageCarousel listView;
	AnimatedImage optionsMenu;
	SelectList subList;
	private SmileyTextBox detailForm;
	private Timer refreshTimer;
	private int lastSelectedIndex;
	private RssChannel currentFolder;
	RssItem[] items;
	AppController resources;
	private boolean suppressAdvance = false;
	private boolean wrapAround;

	public FeedBrowserScreen(boolean wrapAround) {
		super("");
		lastSelectedIndex = -1;
		resources = AppController.getInstance();
		this.wrapAround = wrapAround;
	}

	public final void setFolder(RssChannel channel) {
		clearItems();
		lastSelectedIndex = -1;
		currentFolder = channel;
		setLabelText(channel.getTitle());

		items = channel.getItems();
		// The titles and icons arrays run parallel to items, so a list row index is also an index
		// into items.
		String[] titles = new String[items.length];
		Image[] icons = new Image[items.length];

		for(int i = 0; i < items.length; i++) {
			if(items[i].getIconSmall() != null) {
				icons[i] = resources.getImageCache().getImage(items[i].getIconSmall());

				if(icons[i] == null) {
					// A placeholder shows until the cached image arrives. The request carries the
					// target widget, the row and the folder's items so the result can be placed.
					icons[i] = IconLoader.getIcon(106);
					resources.getImageCache().requestImage(items[i].getIconSmall(), this, 
								new Object[] {getListView(), new Integer(i), items});
				}
			} else
				icons[i] = IconLoader.getIcon(106);
			
			titles[i] = items[i].getTitle();
		}

		getListView().deleteAll();
		getListView().appendAll(titles, icons);
		if(getListView().size() > 0) {
			// lastSelectedIndex was reset above, so a non-empty folder always opens on its first
			// entry.
			if(lastSelectedIndex == -1)
				getListView().setSelectedIndex(0, true);
			else
				getListView().setSelectedIndex(lastSelectedIndex, true);
		}
		// Only wrap-around mode keeps the list inside this container. The pane is then added after
		// it, at index 1.
		if(wrapAround)
			addItem(getListView());
		refresh();
		showItem(true);
	}

	public final RssItem getSelectedItem2() {
		int selected;
		if((selected = listView.getSelectedIndex()) == -1)
			return null;
		return items[selected];
	}

	/**
	 * The pane sits at index 1 when two or more items exist, else at index 0. isOptionsShown and
	 * isSubShown use the same rule.
	 */
	public final boolean isDetailShown() {
		if(getItemCount() == 0)
			return false;

		if(getItemCount() < 2) {
			if(getItem(0) == getDetailForm())
				return true;
			return false;
		}

		if(getItem(1) == getDetailForm())
			return true;

		return false;
	}

	public final boolean isOptionsShown() {
		if(getItemCount() == 0)
			return false;

		if(getItemCount() < 2) {
			if(getItem(0) == getOptionsMenu())
				return true;
			return false;
		}

		if(getItem(1) == getOptionsMenu())
			return true;

		return false;
	}

	public final int getSubSelectedIndex() {
		return getSubList().getSelectedIndex();
	}

	public final void selectItem2(int i) {
		listView.setSelectedIndex(i, true);
	}

	/**
	 * Only plain articles (null type) pass the move to the detail form. When moving down, the form
	 * loses its default command and suppressAdvance stops scrollStep from turning the key into a
	 * list move.
	 */
	public final void activateDetail(boolean down) {
		suppressAdvance = false;
		RssItem item = getSelectedItem2();
		if(item.getType() == null) {
			getDetailForm().startSelectLeft(down);
			if(down) {
				getDetailForm().setDefaultCommand(null);
				suppressAdvance = true;
			} else
				applyIcon(getSelectedItem2(), getDetailForm());
		}
	}

	public final void activateItem(boolean up) {
		suppressAdvance = false;
		RssItem item = getSelectedItem2();
		if(item.getType() == null) {
			getDetailForm().startSelectRight(up);
			if(up) {
				getDetailForm().setDefaultCommand(null);
				suppressAdvance = true;
			} else
				applyIcon(getSelectedItem2(), getDetailForm());
		}
	}

	public final void updateScroll() {
		RssItem item = getSelectedItem2();
		if(item.getType() == null) {
			getDetailForm().extendSelection();
		}
	}

	public final String getDetailText() {
		return getDetailForm().getSelectedText();
	}

	/**
	 * For directions 2 and 5, when the list cannot step further, direction 2 jumps to the last row
	 * and 5 to the first. The key is always consumed, so the container never scrolls for these
	 * directions in wrap-around mode.
	 */
	public final boolean scrollStep(int dir, int scrollOffset, int size, Rect rect) {
		// in wrap-around mode the list wraps to the other end when it cannot move further
		if(wrapAround && !suppressAdvance &&
				(dir == 2 || dir == 5)) {
			if(!listView.scrollStep(dir, 0, 0, null)) {
				if(dir == 2)
					listView.setSelectedIndex(listView.size() - 1, true);
				else
					listView.setSelectedIndex(0, true);
			}
			return true;
		}
		return super.scrollStep(dir, scrollOffset, size, rect);
	}

	private ImageCarousel getListView() {
		if(listView == null) {
			listView = new ImageCarousel();
			listView.setDefaultCommand(null);
			listView.disable(false);
			listView.setScrollListener(this);
			listView.setImageLoader(this, 0);
			listView.getLayout().setMarginC(0, 0);
			listView.setMode(4);
			listView.setIndex(12288);
		}
		return listView;
	}

	public final void resetDefaults() {
		super.resetDefaults();
		getListView().setSize(0xFFFFFF, 0xFFFFFF);
	}

	private SelectList getSubList() {
		if(subList == null) {
			subList = new SelectList(3);
			subList.setFitPolicy(2);
			subList.getLayout().setMarginB(0, 0);
			subList.getLayout().setMarginC(0, 0);
			subList.getLayout().setMarginA(4, 0);
			subList.setCommandListener2(this);
			subList.setDefaultCommand(resources.editCommand);
			subList.setImageLoader(this, 0);
			subList.setScrollListener(this);
		}
		return subList;
	}

	private AnimatedImage getOptionsMenu() {
		if(optionsMenu == null) {
			optionsMenu = new AnimatedImage(IconLoader.getIcon(105));
			optionsMenu.setIndex(4096);
			optionsMenu.setOverlayEnabled(true);
			optionsMenu.setCommandListener2(this);
		}
		return optionsMenu;
	}

	private SmileyTextBox getDetailForm() {
		if(detailForm == null) {
			detailForm = new SmileyTextBox();
			detailForm.getLayout().setMarginC(1, 0);
			detailForm.getLayout().setMarginB(4, 0);
			detailForm.getLayout().setMarginA(4, 0);
			detailForm.setBackground(0xFFFFFF);
			detailForm.setScrollOffset(0);
			detailForm.setSize(0, 0);
			detailForm.setCommandListener2(this);
			detailForm.setEditing(false);
		}
		return detailForm;
	}

	/**
	 * Direction 5 means the selection moved. A list move rebuilds the pane; a sub-list move only
	 * refreshes the commands.
	 */
	public final void onSlotChanged(int dir, Component src) {
		switch(dir) {
			case 5:
				if(src.equals(listView))
					showItem(true);
				else if(src.equals(subList))
					updateCommands();
		}
	}

	/**
	 * Returns the unread marker only for unread plain articles. Null means no marker, and so does
	 * a missing channel behind the selected entry.
	 */
	public final Image getImage(Component src, int index) {
		if(src == listView) {
			if(isSelectable(items[index]) &&
					!resources.getRssService().contains(items[index]))
				return IconLoader.getIcon(103);
			else
				return null;
		}
		else if(src == subList) {
			RssChannel channel;
			if((channel = resources.getRssService().
						getCached(getSelectedItem2().getLink())) != null) {
				if(isSelectable(channel.getItem(index)) &&
						!resources.getRssService().contains(channel.getItem(index)))
					return IconLoader.getIcon(103);
				else
					return null;
			} else
				return null;
		}
		else
			return null;
	}

	private static boolean isSelectable(RssItem item) {
		if(item == null)
			return false;
		if(item.getType() == null)
			return true;
		return false;
	}

	public final void onMoveFinished(MoveAnimation move, Component src) {}

	public final Object getItem(int pos, int col) {
		return null;
	}

	/**
	 * While the options menu shows a feed that has a channel, or a group, a command expands it
	 * into its sub list or text instead of being forwarded. Any other command stops the pending
	 * refresh and marks the entry read before passing the command on.
	 */
	public final void onCommand(Command c, Component src) {
		RssChannel channel = null;
		int selected = listView.getSelectedIndex();
		if(selected >= 0)
			channel = resources.getRssService().getCached(items[selected].getLink());
		if(selected >= 0 && "feed".equals(items[selected].getType()) &&
				channel != null && getItemCount() >= 2 &&
				getItem(1) == getOptionsMenu())
			showItem(false);
		else if(selected >= 0 && "group".equals(items[selected].getType()) &&
				getItemCount() >= 2 && getItem(1) == getOptionsMenu())
			showItem(false);
		else if(commandListener != null) {
			cancelTimer();
			resources.getRssService().store(getSelectedItem2(), true);
			commandListener.onCommand(c, this);
		}
	}

	private void cancelTimer() {
		if(refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * With updated true, a group or feed that has a big icon shows the options menu first. With
	 * false, it goes straight to its sub list, or to its description when a group has no sub
	 * channel.
	 */
	private void showItem(boolean updated) {
		getDetailForm().startSelectLeft(false);
		cancelTimer();
		int i;

		if((i = listView.getSelectedIndex()) == -1)
			return;

		if(wrapAround) {
			int count = getItemCount();
			for(int i2 = 1; i2 < count; i2++)
				removeItem(i2);
		} else
			clearItems();

		RssItem item = items[i];
		RssChannel channel = resources.getRssService().getCached(item.getLink());
		if("group".equals(item.getType()) &&
				!(item.getIconBig() != null && updated)) {
			if(item.getSubChannel() != null) {
				fillSubList(getSubList(), item.getSubChannel(), i);
				getSubList().setLabelText(item.getTitle());
				addItem(getSubList());
			} else {
				getDetailForm().setText(item.getDescription());
				addItem(getDetailForm());
			}
		} else if("feed".equals(item.getType()) && 
				channel != null && !(item.getIconBig() != null && updated)) {
			fillSubList(getSubList(), channel, i);
			getSubList().setLabelText(item.getTitle());
			addItem(getSubList());
		} else if(item.getIconBig() == null) {
			getDetailForm().setText(item.getDescription());
			getDetailForm().setLabelText(item.getTitle());
			addItem(getDetailForm());
		} else {
			// Until the big image loads, the generic icon stands in. Its size is used for the menu
			// image.
			Image icon;
			if((icon = resources.getImageCache().getImage(item.getIconBig())) == null) {
				icon = IconLoader.getIcon(105);
				resources.getImageCache().requestImage(item.getIconBig(), this, 
						new Object[] {getOptionsMenu(), new Integer(i), items});
			}

			getOptionsMenu().setLabelText(item.getTitle());
			getOptionsMenu().setImage(icon, icon.getWidth(), icon.getHeight());
			addItem(getOptionsMenu());
		}

		// The pane is selected and given the default command that matches the entry type.
		if(wrapAround) {
			if(getItemCount() > 1) {
				selectItem(1);
				applyIcon(item, getItem(1));
			}
		} else {
			if(getItemCount() > 0) {
				selectItem(0);
				applyIcon(item, getItem(0));
			}
		}

		refresh();
		// Any earlier timer was cancelled at the start, so at most one RefreshTask2 is pending,
		// firing 2000 ms after the last selection.
		refreshTimer = new Timer();
		refreshTimer.schedule(new RefreshTask2(this, item), 2000L);
		lastSelectedIndex = i;
		if(scrollListener != null)
			scrollListener.onSlotChanged(5, this);
		updateCommands();
	}

	/**
	 * The options menu goes back to 4096, the value set when it was created. Every other pane goes
	 * back to 0.
	 */
	private void resetItem(Component item) {
		if(item instanceof AnimatedImage)
			item.setIndex(4096);
		else
			item.setIndex(0);
	}

	private void fillSubList(SelectList list, RssChannel channel, int div) {
		list.deleteAll();
		RssItem[] entries = channel.getItems();
		for(int i2 = 0; i2 < entries.length; i2++) {
			Image icon;
			if(entries[i2].getIconSmall() != null) {
				if((icon = resources.getImageCache().getImage(
						entries[i2].getIconSmall())) == null) {
					icon = IconLoader.getIcon(106);
					resources.getImageCache().requestImage(entries[i2].getIconSmall(),
							this, new Object[] {getSubList(),
									new Integer(div), new Integer(i2), items});
				}
			} else
				icon = IconLoader.getIcon(106);

			String item = entries[i2].getTitle();

			subList.append(item, icon);
		}
	}

	public final void onImageLoaded(Image image, String url, Object args, Exception e) {
		// Handling is deferred through ScreenCanvas.invokeLater instead of touching widgets inside
		// the cache callback.
		ScreenCanvas.invokeLater(new ImageResultTask(this, image, args, e, url));
	}

	public final void resetSelection() {
		lastSelectedIndex = -1;
		// The timer cancel comes after showItem, so rebuilding the pane leaves no refresh pending.
		showItem(false);
		cancelTimer();
	}

	protected final void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		if(wrapAround) {
			if(getItemCount() > 1)
				resetItem(getItem(1));
		} else {
			if(getItemCount() > 0)
				resetItem(getItem(0));
		}
	}

	private void applyIcon(RssItem item, Component w) {
		if("midlet".equals(item.getType())) {
			if(resources.getUserService().isLinked(item.getGuid()))
				w.setDefaultCommand(resources.markReadCommand);
			else
				w.setDefaultCommand(resources.markUnreadCommand);
		} else if(item.getType() == null || item.getType().length() == 0)
			w.setDefaultCommand(resources.openCommand);
		else
			w.setDefaultCommand(resources.editCommand);
	}

	/**
	 * With article highlighting off, both lists get a null icon provider and show no unread
	 * markers.
	 */
	public final void onActivated() {
		FeedBrowserScreen elist = null;
		if(resources.isHighlightArticles())
			elist = this;
		getListView().setImageLoader(elist, 0);
		getSubList().setImageLoader(elist, 0);
		updateCommands();
	}

	public final void updateCommands() {
		clearCommands();
		setDefaultCommand(null);
		if(listView.getSelectedIndex() < 0)
			return;

		RssItem item = getSelectedItem2();
		int sub = getSubList().getSelectedIndex();
		if("feed".equals(item.getType())) {
			if(isOptionsShown())
				setDefaultCommand(resources.openCommand);
			else if(isDetailShown())
				setDefaultCommand(resources.refreshCommand);
			else {
				if(sub == -1)
					return;

				RssChannel channel = resources.getRssService().getCached(item.getLink());
				if(!resources.isHighlightArticles() ||
						!channel.isHighlightNew())
					setDefaultCommand(resources.refreshCommand);
				else {
					// The mark read or mark unread label follows the state of the channel entry
					// under the sub-list cursor.
					if(!resources.getRssService().contains(
							channel.getItem(sub)))
						addCommandItem(resources.moveDownCommand, (Image) null);
					else
						addCommandItem(resources.moveUpCommand, (Image) null);
					addCommandItem(resources.refreshCommand, (Image) null);
				}
			}
		} else if("group".equals(item.getType())) {
			if(!isOptionsShown() && !isSubShown())
				return;
			setDefaultCommand(resources.openCommand);
		} else if("midlet".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if("pim".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if("settings".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if("subscriptions".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if("theme".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if("xlex".equals(item.getType()))
			setDefaultCommand(resources.openCommand);
		else if(resources.isHighlightArticles()) {
			if(currentFolder.isHighlightNew()) {
				if(resources.getRssService().contains(item))
					addCommandItem(resources.moveUpCommand, (Image) null);
				else
					addCommandItem(resources.moveDownCommand, (Image) null);
				addCommandWithSubs(resources.deleteCommand, null, new Command[] 
						{resources.shareCommand, resources.smsCommand}, new Image[] {null, null});
				if(currentFolder.getLanguage() != null &&
						currentFolder.getLanguage().toLowerCase().startsWith("en"))
					addCommandItem(resources.unselectAllCommand, (Image) null);
				addCommandItem(resources.selectAllCommand, (Image) null);
			}
		}
	}

	private boolean isSubShown() {
		if(getItemCount() == 0)
			return false;

		if(getItemCount() < 2) {
			if(getItem(0) == getSubList())
				return true;
			return false;
		}

		if(getItem(1) == getSubList())
			return true;

		return false;
	}
}
