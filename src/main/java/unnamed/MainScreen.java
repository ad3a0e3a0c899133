/*
 * Root screen of a MIDlet launcher. init builds the LayeredCanvas, loads every image, creates the
 * Box commands and wires buttons and menus to them. onStart makes the canvas current and creates
 * and loads the feed on first start. onShow then clears the splash, rebuilds the nav menu from the
 * feed and settles the online state. Every button, menu and hidden key fires a Box into onResult,
 * which dispatches by instance identity. onShow depends on the feed that onStart creates, and both
 * depend on the screen, settings and widgets that init creates, so init must run first; dispose
 * saves settings and drops everything.
 */
package unnamed;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/** Renderer delegate class for the application's root screen (activity) */
public final class MainScreen implements Renderer, CallbackListener {
	/**
	 * Images are loaded in init or built lazily on first use (dialogBackdrop, messageBoxImage,
	 * blankIcon); dispose sets them all to null.
	 */
	private Image                    titleImage, bottomBarImage, bottomShadowImage, optionsImage, dialogBackdrop;
	/**
	 * The title bar height is taken from this font's height (getTitleHeight), and statusBar and
	 * the orange band are placed relative to it.
	 */
	private static final Font        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * The default font's height is reserved as the soft-key row at the bottom; navMenu and
	 * optionsMenu are placed so their bottom edge ends above it.
	 */
	private static final int         fontHeight = Font.getDefaultFont().getHeight();
	/**
	 * okButton is the left soft key and actionButton the right one; hiddenLabel is placed outside
	 * the canvas and only reacts to its key codes, firing detailsCommand.
	 */
	private TextLabel                   hiddenLabel, okButton, actionButton;
	/**
	 * Recorded by onResult and openItem before connect() is called while offline; onShow resets
	 * both to null on every call.
	 */
	private Box                  pendingCommand;
	private Item2                pendingItem;
	/**
	 * Decides whether link, update and service actions run at once or first go through connect();
	 * it is set by connect() and by the branches at the end of onShow.
	 */
	private boolean                  online;
	/**
	 * Read only in onShow: when the screen is shown animated while offline, a true value calls
	 * connect() instead of marking the screen online.
	 */
	public boolean                   autoConnect;
	//image data
	private Image                    messageBoxImage, highlightImage, blankIcon, bigGenericImage, focusImage, focusGroupImage;
	/**
	 * Large entry icons keyed by resource file name; showEntryDetails looks entries up by
	 * Item2.getName(), so names must match these keys exactly.
	 */
	private Hashtable                imageCache;
	//status bar
	private ScrollLabel                 statusBar, countLabel;
	/**
	 * networkIcon is cut into five frames in init: frames 0 to 3 form the connecting animation and
	 * frame 4 is the still offline frame.
	 */
	private AnimatedSprite               newMessageIcon, processingSprite, networkIcon;
	//splash screen elements
	private AnimatedSprite               splashSprite, sloganSprite;
	/**
	 * Set in onStart just before the first feed load; onShow keeps the splash up until at least
	 * 3000 ms have passed since this time.
	 */
	private long                     startTime;
	//menu elements
	private SelectableContainer                optionsMenu, messageBox;
	/**
	 * Replaced by a new ChoiceList each time createMenu runs for a GroupService entry.
	 */
	private ChoiceList                 subMenu;
	private ScrollLabel                 exitItem, aboutItem, selectItem, checkUpdateItem;
	private Box                  selectItemCommand;
	private Box                  exitCommand, navSelectCommand, messagesCommand, optionsCommand, aboutCommand, checkUpdateCommand, openLinkCommand, detailsCommand, refreshCommand;
	private AnimatedSprite               exitIcon, aboutIcon, selectionSprite, messageIconSet, checkUpdateIcon;
	/**
	 * Null until onStart; dispose closes it and sets it back to null, so a later onStart would
	 * create and load a fresh loader.
	 */
	private CoolServiceLoader                     feed;
	private LayeredCanvas                screen;
	private MenuPanel           navMenu;
	/**
	 * Resting position of navMenu saved in init; onShow moves the menu to the bottom edge and
	 * hands this position to ScrollAnimator.setStart.
	 */
	private int                      navX, navY;
	/**
	 * Frames 0 to 3 of the five-frame network strip; frame 4 is left out because updateNetworkIcon
	 * uses it as the offline image.
	 */
	private static final int[]       defaultSequence = new int[]{0, 1, 2, 3};
	private LauncherMIDlet           midlet;
	/**
	 * Shared instance from Preferences.getInstance; it holds the "navidx" focus index and the
	 * "firsttime" flag and is written to storage only in dispose.
	 */
	private Preferences                 settings;
	/**
	 * Construct a new root application screen
	 * @param midlet The MIDlet running the application
	 */
	public MainScreen(LauncherMIDlet midlet) {
		super();
		//extra safeguard
		if(midlet == null) throw new IllegalArgumentException();
		this.midlet = midlet;
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#dispose()
	 */
	public final void dispose() {
		// The canvas is emptied and its background renderer detached first, so it no longer calls
		// back into this object while the rest is released.
		if(screen != null) {
			LayeredCanvas.clearTransitionBuffer();
			screen.onHide();
			screen.clearLayers();
			screen.setBackground((Renderer)null);
			screen = null;
		}
		//persist the last focused navigation item
		if(navMenu != null && feed != null) {
			// The focus index is stored under "navidx" so loadFeed can restore it the next time
			// the menu is built.
			int navIndex = navMenu.focusIndex;
			//ensure it is within the bounds of the menu
			if(navIndex > feed.getEntryCount() - 1) navIndex = 0;
			// Command icons sit after the feed entries, so with 4 entries a focus of 5 (a command
			// icon) is above 3 and 0 is stored instead.
			settings.putInt("navidx", navIndex);
		}

		// The feed is closed before the save, and save errors below are only printed so the rest
		// of the teardown still runs.
		if(feed != null) {
			feed.close();
			feed = null;
		}
		try {
			settings.save(false);
		} catch(IOException ioe) {
			ioe.printStackTrace();
		} catch(RecordStoreException rse) {
			rse.printStackTrace();
		}
		// The shared Preferences instance is released after the save, so a later getInstance starts
		// fresh.
		Preferences.release();
		settings = null;
		if(navMenu != null) {
			int size = navMenu.size();
			// Clearing data drops each item's reference to its Item2 or Box.
			for(int i = 0; i < size; i++) {
				Widget2 item = navMenu.getItem(i);
				item.tag = null;
			}
			navMenu = null;
		}
		// The cached icon images are released with the table; any later paint or showEntryDetails
		// call would need init to run again.
		imageCache.clear();
		imageCache = null;
		titleImage = null;
		messageBoxImage = null;
		dialogBackdrop = null;
		highlightImage = null;
		bigGenericImage = null;
		focusImage = null;
		focusGroupImage = null;
		bottomBarImage = null;
		bottomShadowImage = null;
		optionsImage = null;
		// Once midlet is null, onResult, exitApp and onError can no longer be used, so this object
		// is not reusable after dispose.
		midlet = null;
		feed = null;
		screen = null;

		autoConnect = false;
		titleImage = null;
		messageBoxImage = null;
		bigGenericImage = null;
		focusImage = null;
		focusGroupImage = null;
		bottomBarImage = null;
		bottomShadowImage = null;
		optionsImage = null;
		blankIcon = null;

		networkIcon = null;
		newMessageIcon = null;

		selectionSprite = null;
		exitIcon = null;
		aboutIcon = null;
		checkUpdateIcon = null;
		messageIconSet = null;

		countLabel = null;

		navMenu = null;

		// The painter is detached before the reference is dropped, since the sub menu may still be
		// held by the canvas.
		if(subMenu != null) {
			subMenu.setPainter((Renderer)null);
			subMenu = null;
		}
		statusBar = null;
		actionButton = null;
		okButton = null;
		hiddenLabel = null;

		// messageBox and optionsMenu point back to this object as renderer; both links are cut.
		if(messageBox != null) {
			messageBox.renderer = null;
			messageBox = null;
		}
		if(optionsMenu != null) {
			optionsMenu.setPainter((Renderer)null);
			optionsMenu.renderer = null;
			optionsMenu = null;
		}
		exitItem = null;
		aboutItem = null;
		selectItem = null;
		checkUpdateItem = null;
		exitCommand = null;
		selectItemCommand = null;
		navSelectCommand = null;
		messagesCommand = null;
		optionsCommand = null;
		aboutCommand = null;
		checkUpdateCommand = null;
		openLinkCommand = null;
		detailsCommand = null;
		// Loaded strings are dropped; any Messages.get after this needs loadLocale again.
		Messages.clear();
		System.gc();
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#onResult(unnamed.Box)
	 */
	public final void onResult(Box command) {
		// Commands are compared with ==, so only the Box instances made in init match; an unknown
		// Box falls through every branch and does nothing.
		if(command == exitCommand) {
			midlet.destroyApp(true);
		} else if(command == selectItemCommand) {
			//get the currently selected item from the menu
			Widget2 item = navMenu.getItem(navMenu.focusIndex);
			// An item with no data does nothing; this check comes before the instanceof tests.
			if(item.tag == null) return;
			if(item.tag instanceof Item2) {
				Item2 menuItem = (Item2)item.tag;
				openItem(menuItem);
			} else if(item.tag instanceof Box) {
				Box menuCommand = (Box)item.tag;
				// Box icons in the nav menu carry their Box as data, so selecting one
				// re-enters this dispatcher with that command.
				onResult(menuCommand);
			}
		} else if(command == navSelectCommand) {
			//close any open option menu
			if(subMenu != null) {
				// Any change of nav focus closes an open sub menu.
				subMenu.setActive(false);
			}
			//get the currently selected item from the menu
			Widget2 item = navMenu.getItem(navMenu.focusIndex);
			if(!(item.tag instanceof Item2)) {
				if(item.tag instanceof Box) {
					// Every nav menu item is a AnimatedSprite: loadFeed adds feed entries as
					// SpriteItems and appends the three command icons.
					showCommandDetails(((AnimatedSprite)item));
				}
				return;
			}
			Item2 menuItem = (Item2)item.tag;
			showEntryDetails(menuItem);
		} else if(command == optionsCommand) {
			showOptions();
		} else if(command == messagesCommand) {
			showMessages();
		} else if(command == aboutCommand) {
			// Each JAD property falls back to a fixed text when absent, so the about box always
			// shows all four fields.
			StringBuffer buf = new StringBuffer();
			String name = ((MIDlet)midlet).getAppProperty("MIDlet-Name");
			if(name == null) {
				name = "unknown name";
			}
			String version = ((MIDlet)midlet).getAppProperty("MIDlet-Version");
			if(version == null) {
				version = "unknown version";
			}
			String locale = ((MIDlet)midlet).getAppProperty("X-Language");
			if(locale == null) {
				locale = "unknown language";
			}
			String vendor = ((MIDlet)midlet).getAppProperty("MIDlet-Vendor");
			if(vendor == null) {
				vendor = "unknown vendor";
			}
			buf.append("Name: ").append(name).append(" (JavaME)\n");
			buf.append("Version: ").append(version).append(" ").append(locale).append("\n\n");
			buf.append(Messages.get("copyright_notice")).append("\n\n");
			buf.append("2007 ").append(vendor).append("\n\n");
			buf.append(Messages.get("se_disclaimer_notice"));
			SelectableContainer msgBox = createMessageBox(buf.toString(), null);
			// Both boolean flags true and no second button: a one-button notice whose result is
			// ignored.
			screen.showModal(msgBox, this.okButton, Messages.get("ok_label"), null, null, true, true);
		} else if(command == checkUpdateCommand) {
			// Offline, the command is recorded and the sign-in prompt is shown; online, a fixed
			// "no new version" notice with icon frame 1 is shown.
			if(online == false) {
				pendingCommand = checkUpdateCommand;
				connect();
				return;
			}else{
				SelectableContainer msgBox = createIconMessage(Messages.get("no_new_ver"), 1);
				screen.showModal(msgBox, this.okButton, Messages.get("ok_label"), null, null, true, true);
			}
		} else if(command == detailsCommand) {
			//get the currently selected item from the menu
			Widget2 item = navMenu.getItem(navMenu.focusIndex);
			// Only group entries react to the up keys bound to hiddenLabel; all other items make
			// this a no-op.
			if(item.tag instanceof GroupService) {
				//open the group's sub menu unless it is already showing
				if(subMenu == null || subMenu.active == false) {
					// Re-dispatching selectItemCommand reaches openItem, which builds and slides
					// in the group's sub menu.
					onResult(selectItemCommand);
				}
			}
			return;
		} else if(command == openLinkCommand) {
			// Online, a feed that needs a subscription asks first via confirmSubscribe; otherwise
			// its subscribe link is opened in the platform browser.
			if(online) {
				if(feed.requiresSubscription()) {
					confirmSubscribe(feed.getSubscribeLink());
				} else {
					//open default browser
					String link = feed.getSubscribeLink();
					try {
						// platformRequest returns true when the MIDlet must exit before the
						// request can be served, so the app is destroyed in that case.
						if(((MIDlet)this.midlet).platformRequest(link)) {
							midlet.destroyApp(true);
						}
					} catch(ConnectionNotFoundException cnfe) {
						// A failed request is reported and the dispatch ends.
						ErrorReporter.reportError(1, Messages.get("not_connected"), cnfe, this);
						return;
					}
				}
			} else {
				// Offline, the command is recorded and the sign-in prompt is shown instead of
				// following the link.
				pendingCommand = openLinkCommand;
				connect();
			}
		} else if(command == refreshCommand) {
			this.feed.refresh();
		}
	}
	/**
	 * Shows a command icon in the large selection area: optionsImage is cut into four frames and
	 * the icon's own frame index is copied, so the large and small strips must share frame order
	 * (about 1, check update 2, exit 3). The status bar text is changed between onHide and onShow.
	 */
	private void showCommandDetails(AnimatedSprite item) {
		//sync up information panel
		statusBar.onHide();
		navMenu.background2 = focusImage;
		selectionSprite.setImage(optionsImage, optionsImage.getWidth()/4, optionsImage.getHeight());
		selectionSprite.setSequenceIndex(item.sequenceIndex);
		statusBar.setText(item.getName());
		selectionSprite.setActive(true);
		statusBar.onShow();
	}
	/**
	 * Shows a feed entry in the detail area: its label goes to the status bar, groups get the
	 * group focus background, and the large icon comes from imageCache or bigGenericImage.
	 */
	private void showEntryDetails(Item2 menuItem) {
		statusBar.onHide();
		statusBar.setText(menuItem.getLabel());
		statusBar.onShow();
		if(menuItem instanceof GroupService) {
			navMenu.background2 = focusGroupImage;
		} else {
			navMenu.background2 = focusImage;
		}
		Image icon = null;
		// The cache is keyed by the file names put in init and matched against
		// Item2.getName(). Entries with no cached image fall back to bigGenericImage.
		if(imageCache.containsKey(menuItem.getName())) {
			icon = (Image)imageCache.get(menuItem.getName());
		} else {
			icon = bigGenericImage;
		}
		//resize sprite
		selectionSprite.setImage(icon, icon.getWidth(), icon.getHeight());
		selectionSprite.setActive(true);
	}
	/**
	 * Builds a 30x30 icon once, a black box with both diagonals, and shares it for every feed
	 * entry whose icon is null.
	 */
	private Image getBlankIcon() {
	    if(blankIcon == null) {
	        //create a dummy icon
	        blankIcon = Image.createImage(30, 30);
	        Graphics g = blankIcon.getGraphics();
	        g.setColor(0);
	        g.drawRect(0, 0, blankIcon.getWidth() - 1, blankIcon.getHeight() - 1);
	        g.drawLine(0, 0, blankIcon.getWidth(), blankIcon.getHeight());
	        g.drawLine(0, blankIcon.getHeight(), blankIcon.getWidth(), 0);
	    }
	    return blankIcon;
	}
	private ChoiceList createMenu() {
		// The sub menu fills the gap from statusBar.posY + statusBar.getWidth2() down to the top of
		// the nav menu.
		int menuHeight = navMenu.posY - (statusBar.posY + statusBar.getWidth2());
		subMenu = new ChoiceList(3, 0, screen.getWidth(), menuHeight);
		subMenu.setPosition(0, statusBar.posY + statusBar.getWidth2());
		subMenu.setBackground(highlightImage, highlightImage.getWidth()/2, highlightImage.getHeight()/2);
		// Same key bindings as optionsMenu and messageBox: two key codes each go to setStateThree
		// and setStateFour.
		subMenu.setStateThree(AppConfig.keyDown);
		subMenu.setStateThree(56);
		subMenu.setStateFour(AppConfig.keyUp);
		subMenu.setStateFour(50);
		return subMenu;
	}
	public final MIDlet getMidlet() {
		return midlet;
	}
	/**
	 * Built once and then reused; its size comes from the backdrop, two thirds of the screen width
	 * by half its height. Example on a 240x320 screen with 16-pixel font: a getWidth2() of 160
	 * places it at y 320 - 16 - 160 = 144, just above the soft keys.
	 */
	private SelectableContainer getOptionsMenu() {
		if(optionsMenu == null) {
			optionsMenu = new SelectableContainer(getBackdrop().getWidth(), getBackdrop().getHeight());
			optionsMenu.setPosition(0, screen.getHeight() - fontHeight - optionsMenu.getWidth2());
			optionsMenu.setLabel(Messages.get("options_label"), null, false);
			optionsMenu.setFocused(true);
			optionsMenu.setBackground(highlightImage, highlightImage.getWidth()/2, highlightImage.getHeight()/2);
			optionsMenu.setStateThree(AppConfig.keyDown);
			optionsMenu.setStateThree(56);
			optionsMenu.setStateFour(AppConfig.keyUp);
			optionsMenu.setStateFour(50);
			selectItem = new ScrollLabel(Messages.get("select_label"));
			// Every option carries a Box in data; showOptions casts it back and passes it to
			// onResult.
			selectItem.tag = selectItemCommand;
			aboutItem = new ScrollLabel(Messages.get("aboutApp_label"));
			aboutItem.tag = aboutCommand;
			checkUpdateItem = new ScrollLabel(Messages.get("checkupdate_label"));
			checkUpdateItem.tag = checkUpdateCommand;
			exitItem = new ScrollLabel(Messages.get("exit_label"));
			exitItem.tag = exitCommand;
			optionsMenu.setItems(3, new Widget2[] {selectItem, aboutItem, checkUpdateItem, exitItem});
			// Set after setItems, so the option list draws its focus with the highlight bar.
			optionsMenu.renderer = this;
		}
		return optionsMenu;
	}
	/**
	 * Lazily creates a white image two thirds of the screen width by half its height, e.g. 160x160
	 * on a 240x320 screen; paintItem draws it behind optionsMenu.
	 */
	private Image getBackdrop() {
		if(dialogBackdrop == null) {
			dialogBackdrop = Image.createImage(screen.getWidth() * 2/3, screen.getHeight()/2);
			Graphics graphics = dialogBackdrop.getGraphics();
			// The clip is set to the full image so the fill covers all of it.
			graphics.setClip(0, 0, dialogBackdrop.getWidth(), dialogBackdrop.getHeight());
			graphics.setColor(0x00FFFFFF);
			graphics.fillRect(0, 0, dialogBackdrop.getWidth(), dialogBackdrop.getHeight());
		}
		return dialogBackdrop;
	}
	/**
	 * Builds the message box background once, screen width minus 8 by half the height plus 50
	 * (232x210 on 240x320), nine-slicing the resource around its centre.
	 */
	private Image getMessageBoxImage() {
		if(messageBoxImage == null) {
			messageBoxImage = Image.createImage(screen.getWidth() - 8, screen.getHeight()/2 + 50);
			Graphics buffer = messageBoxImage.getGraphics();
			try {
				Image source = Image.createImage("/res/launcher/messageBox.png");
				GfxUtil.drawNineSlice(buffer, source, 0, 0, source.getWidth(), source.getHeight(), source.getWidth()/2,  source.getHeight()/2, 0, 0, messageBoxImage.getWidth(), messageBoxImage.getHeight(), true);
			} catch(Exception ex) {
				buffer.setColor(0x00FFFFFF);
				buffer.fillRect(0, 0, messageBoxImage.getWidth(), messageBoxImage.getHeight());
			}
		}
		return messageBoxImage;
	}
	private SelectableContainer createMessageBox(String message, AnimatedSprite icon) {
		//layout a message box
		if(messageBox == null) {
			// A single SelectableContainer is created and reused. Each call only swaps its text and icon, so
			// one message box shows at a time.
			messageBox = new SelectableContainer(getMessageBoxImage().getWidth(), getMessageBoxImage().getHeight());
			// Centred on the canvas once, at creation; later calls keep this position.
			messageBox.alignToCanvas(screen, Graphics.VCENTER | Graphics.HCENTER);
			// With this object as renderer, paintItem draws getMessageBoxImage behind the box.
			messageBox.renderer = this;
			messageBox.setStateThree(AppConfig.keyDown);
			messageBox.setStateThree(56);
			messageBox.setStateFour(AppConfig.keyUp);
			messageBox.setStateFour(50);
		}
		// Transition styles are set on every call; showOptions sets its own before showing the
		// options menu, so each modal picks its transition just before showing.
		screen.setTransitionStyles(16, 32);
		messageBox.setTextItem(message, icon);
		return messageBox;
	}
	/**
	 * Shows a message with one frame of the shared eight-frame icon strip. Callers use frame 1 for
	 * plain or update notices, 2 for no messages, 3 for the disclaimer, 4 for web links and
	 * sign-in, and 7 for phone links.
	 */
	private SelectableContainer createIconMessage(String message, int iconFrame) {
		if(messageIconSet == null) {
			try {
				Image iconSet = Image.createImage("/res/launcher/messageIcons.png");
				messageIconSet = new AnimatedSprite(iconSet, iconSet.getWidth()/8, iconSet.getHeight());
			} catch(IOException ioe) {
			    //create a dummy icon
			    Image blank = Image.createImage(1, 1);
			    // If the strip cannot be loaded, a 1x1 image is used so a box can still be built.
			    messageIconSet = new AnimatedSprite(blank);
			}
		}
		// The one shared sprite is re-framed on each call, so it suits a single open message box
		// at a time.
		messageIconSet.setSequenceIndex(iconFrame);
		return createMessageBox(message, messageIconSet);
	}
	private static int getTitleHeight() {
		return titleFont.getHeight();
	}
	/**
	 * Asks the user to sign in; on a true result from showModal the UI switches to a loading
	 * state, the feed is loaded again with the true flag, and once load returns the screen is
	 * online with the right soft key bound to refreshCommand. On a false result it stays offline
	 * and the offline network frame is shown.
	 */
	private void connect() {
		boolean selected = screen.showModal(createIconMessage(Messages.get("go_online"), 4), okButton, Messages.get("signin_label"), actionButton, Messages.get("cancel_label"), true, true);
		if(selected) {
			if(this.subMenu != null) {
				subMenu.setActive(false);
			}
			//clean up
			selectionSprite.setActive(false);
			statusBar.onHide();
			statusBar.setText(Messages.get("connecting"));
			statusBar.onShow();
			selectionSprite.setImage(bigGenericImage, bigGenericImage.getWidth(), bigGenericImage.getHeight());
			// Inserted at layer 0 here and removed again at the start of onShow.
			screen.insertItem(processingSprite, 0);
			okButton.setVisible(false);
			navMenu.setActive(false);
			startNetworkAnim();
			//begin loading resources
			feed.load(this, midlet, "/res/launcher/", true);
			//connected
			online = true;
			actionButton.setListeners(refreshCommand, this);
			actionButton.setVisible(true);
		} else {
			online = false;
			updateNetworkIcon(online);
		}
	}
	/**
	 * Asks whether to follow the subscription link and returns true when the user accepted, even
	 * when the browser request then failed; returns false on cancel.
	 */
	private boolean confirmSubscribe(String link) {
		//ask if they want to follow the link
		boolean selected = screen.showModal(createIconMessage(Messages.get("subscribe"), 4), okButton, Messages.get("read_more_label"), actionButton, Messages.get("cancel_label"), true, true);
		if(selected) {
			//open default browser
			boolean appHasBeenShutdown = false;
			try {
				appHasBeenShutdown = ((MIDlet)midlet).platformRequest(link);
			} catch(ConnectionNotFoundException cnfe) {
				ErrorReporter.reportError(1, Messages.get("not_connected"), cnfe, this);
			}
			// destroyApp runs only when platformRequest asked the MIDlet to exit first.
			if(appHasBeenShutdown) {
				midlet.destroyApp(true);
			}
			return true;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#isReady()
	 */
	public final boolean isReady() {
		return true;//always ready
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#onError(java.lang.Exception, java.lang.String)
	 */
	public final void onError(Exception ex, String msg) {
		// The error is logged through ErrorReporter and then shown by the MIDlet.
		ErrorReporter.reportError(1, msg, ex, this);
		midlet.showError(ex);
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#init()
	 */
	public final void init() throws IOException, RecordStoreException {
		//no signing in
		online = false;
		//initialize global framework components
		ErrorReporter.setLogEnabled(true);
		ErrorReporter.setDebugMode(true);
		AppConfig.readAppProperties(midlet);
		settings = Preferences.getInstance(midlet);
		//load the default resource bundle
		Messages.loadLocale("zh_TW");
		// Theme colours are static on UiTheme and so apply to every widget drawn afterwards.
		UiTheme.accentColor = 0xFF0000;
		UiTheme.showBorder = false;
		UiTheme.lightColor = 0x00FFFFFF;
		UiTheme.disabledColor = 0x00808080;
		UiTheme.overlayColor = 0xBBCCCCCC;
		screen = new LayeredCanvas();
		//set default background
		screen.setBackgroundColor(0x00FFFFFF);
		//splash
		Image splashImage = Image.createImage("/res/launcher/splashAnim.png");
		// The splash strip is cut into 15 equal frames; onShow removes the sprite once it stops
		// running and the minimum time has passed.
		splashSprite = new AnimatedSprite(splashImage, splashImage.getWidth()/15, splashImage.getHeight(), 0, 120, 1);
		splashSprite.alignToCanvas(screen, Graphics.VCENTER | Graphics.HCENTER);
		screen.addItem(splashSprite);
		Image slogan = Image.createImage("/res/launcher/mCool_Slogan.png");
		sloganSprite = new AnimatedSprite(slogan);
		// Centred horizontally by its getHeight2() value and placed 20 pixels above the bottom
		// edge.
		sloganSprite.setPosition((screen.getWidth() - sloganSprite.getHeight2())/2, screen.getHeight() - sloganSprite.getWidth2() - 20);
		screen.addItem(sloganSprite);
		//applicationTitle
		titleImage = Image.createImage("/res/launcher/titleIcon.png");
		int titleImageheight = titleFont.getHeight() - 2;
		int titleImagewidth = titleImageheight * titleImage.getWidth() / titleImage.getHeight();
		// The icon is scaled to the title font height minus 2, keeping its aspect: with a 22-pixel
		// font a 40x30 image becomes 20 high and 20*40/30 = 26 wide.
		titleImage = GfxUtil.scaleImage(titleImage, titleImagewidth, titleImageheight, true);
		bigGenericImage = Image.createImage("/res/launcher/bigGeneric.png");
		focusImage = Image.createImage("/res/launcher/navFocus.png");
		focusGroupImage = Image.createImage("/res/launcher/navFocusGroup.png");
		highlightImage = Image.createImage("/res/launcher/highlightBar.png");
		bottomBarImage = Image.createImage("/res/launcher/bgBottom.png");
		bottomShadowImage = Image.createImage("/res/launcher/bgBottom_dropshadow.png");
		optionsImage = Image.createImage("/res/launcher/optionsLarge.png");
		//app data
		imageCache = new Hashtable();
		imageCache.put("bigWLM.png", Image.createImage("/res/launcher/bigWLM.png"));
		imageCache.put("bigMCool.png", Image.createImage("/res/launcher/bigMCool.png"));
		imageCache.put("bigFlash_Release.png", Image.createImage("/res/launcher/bigFlash_Release.png"));
		//commands
		selectItemCommand = new Box(4);
		exitCommand = new Box(7);
		navSelectCommand = new Box(1);
		messagesCommand = new Box(1);

		optionsCommand = new Box(10);
		aboutCommand = new Box(1);
		openLinkCommand = new Box(1);
		checkUpdateCommand = new Box(1);
		detailsCommand = new Box(1);
		refreshCommand = new Box(1);
		//status icons
		Image netIcons = Image.createImage("/res/launcher/network.png");
		// Five frames: 0 to 3 animate while connecting, 4 is the offline frame.
		networkIcon = new AnimatedSprite(netIcons, netIcons.getWidth()/5, netIcons.getHeight(), 0, 200, -1);
		networkIcon.alignToCanvas(screen, Graphics.TOP | Graphics.RIGHT);
		networkIcon.setActive(false);
		screen.addItem(networkIcon);

		Image processingIcon = Image.createImage("/res/launcher/Processing_ani.png");
		// Not added to the canvas here; connect inserts it and onShow removes it.
		processingSprite = new AnimatedSprite(processingIcon, processingIcon.getWidth()/5, processingIcon.getHeight(), 0, 120, -1);
		processingSprite.alignToCanvas(screen, Graphics.VCENTER | Graphics.HCENTER);

		Image messageIcon = Image.createImage("/res/launcher/newMsg.png");
		newMessageIcon = new AnimatedSprite(messageIcon, messageIcon.getWidth()/2, messageIcon.getHeight(), 0, 800, -1);
		// Placed to the left of the network icon by that icon's getHeight2() plus 5 pixels, on the
		// same row.
		newMessageIcon.setPosition(networkIcon.posX - networkIcon.getHeight2() - 5, networkIcon.posY);
		newMessageIcon.setActive(false);
		screen.addItem(newMessageIcon);
		countLabel = new ScrollLabel("MMM", Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x00FFFFFF, 24);
		countLabel.setPosition(newMessageIcon.posX - 5, newMessageIcon.posY);
		countLabel.setActive(false);
		screen.addItem(countLabel);
		//common elements
		Image iconImage = Image.createImage("/res/launcher/optionsSmall.png");
		// optionsSmall.png is cut into four frames; the three command icons share it and show
		// frames 3, 1 and 2, and their Box data lets selectItemCommand re-dispatch the command.
		exitIcon = new AnimatedSprite(iconImage, iconImage.getWidth()/4, iconImage.getHeight());
		exitIcon.setSequenceIndex(3);
		exitIcon.tag = exitCommand;
		exitIcon.name = Messages.get("exit_label");
		aboutIcon = new AnimatedSprite(exitIcon);
		aboutIcon.setSequenceIndex(1);
		aboutIcon.tag = aboutCommand;
		aboutIcon.name = Messages.get("aboutApp_label");
		checkUpdateIcon = new AnimatedSprite(exitIcon);
		checkUpdateIcon.setSequenceIndex(2);
		checkUpdateIcon.tag = checkUpdateCommand;
		checkUpdateIcon.name = Messages.get("checkupdate_label");
		//update theme label
		statusBar = new ScrollLabel("", titleFont, 0, 0);
		// Placed at title height + 8, three pixels inside the orange band that paintTitle starts
		// at title height + 5, and stretched to the right edge.
		statusBar.setPosition(5, getTitleHeight() + 5 + 3);
		statusBar.setWidth2(screen.getWidth() - statusBar.posX);
		statusBar.setSelected(true);
		statusBar.setActive(false);
		screen.addItem(statusBar);
		// Left soft key, half the screen wide, firing optionsCommand; showModal relabels it while
		// a modal is open, and paintItem paints its gradient background because its renderer is
		// this object.
		okButton = new TextLabel(Messages.get("options_label"), screen.getWidth()/2, Font.getDefaultFont().getHeight());
		okButton.setFont2(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		okButton.alignment3 = 20;
		okButton.alignment = -1;
		okButton.setZOrder(0x00FFFFFF);
		okButton.alignToCanvas(screen, Graphics.BOTTOM | Graphics.LEFT);
		okButton.addKeyCode(AppConfig.keyLSK);
		okButton.setListeners(optionsCommand, this);
		okButton.setActive(false);
		okButton.renderer = this;
		screen.addItem(okButton);
		// Right soft key; it starts hidden and is rebound between messagesCommand and
		// refreshCommand by onShow and connect.
		actionButton = new TextLabel("", screen.getWidth()/2, Font.getDefaultFont().getHeight());
		actionButton.setFont2(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		actionButton.alignment3 = 24;
		actionButton.alignment = -1;
		actionButton.setZOrder(0x00FFFFFF);
		actionButton.alignToCanvas(screen, Graphics.BOTTOM | Graphics.RIGHT);
		actionButton.addKeyCode(AppConfig.keyRSK);
		actionButton.setListeners(messagesCommand, this);
		actionButton.setActive(false);
		actionButton.renderer = this;
		actionButton.setVisible(false);
		screen.addItem(actionButton);
		// Placed 5 pixels past the bottom-right corner, outside the visible area, yet still a
		// canvas item, so the up keys bound to it fire detailsCommand.
		hiddenLabel = new TextLabel("");
		hiddenLabel.addKeyCode(AppConfig.keyUp);
		hiddenLabel.addKeyCode(50);
		hiddenLabel.setListeners(detailsCommand, this);
		hiddenLabel.setPosition(screen.getWidth() + 5, screen.getHeight() + 5);
		screen.addItem(hiddenLabel);
		//setup the navigation bar
		Image arrows = Image.createImage("/res/launcher/navArrows.png");
		//navigation
		navMenu = new MenuPanel(screen.getWidth() - 10, focusImage.getHeight() + ProgressBar.getHorizontalWidth() + 5);
		navMenu.setPosition(5, screen.getHeight() - fontHeight - navMenu.getWidth2());
		navMenu.focusOnTop = true;
		//add the key mapping to load sub-menu items
		navMenu.setStateThree(AppConfig.keyRight);
		navMenu.setStateThree(54);
		navMenu.setStateFour(AppConfig.keyLeft);
		navMenu.setStateFour(52);
		navMenu.setStateFive(AppConfig.keyFire);
		navMenu.setStateFive(53);
		//set handler so item selection causes updates
		navMenu.setChangeHandler(navSelectCommand, this);
		//handle focus changes
		navMenu.setFocusHandler(selectItemCommand, this);
		//hidden
		navMenu.setActive(false);
		navMenu.setImage(arrows, arrows.getWidth()/2, arrows.getHeight(), false);
		screen.addItem(navMenu);
		//back up for reset
		navX = navMenu.posX;
		navY = navMenu.posY;
		//set the big focus image
		selectionSprite = new AnimatedSprite(bigGenericImage);
		// Centred horizontally and placed so the bottom bar image fits between the sprite's bottom
		// and the top of navMenu; paintTitle draws that bar from the sprite's bottom edge.
		selectionSprite.setPosition((screen.getWidth() - selectionSprite.getHeight2())/2, navMenu.posY - bottomBarImage.getHeight() - selectionSprite.getWidth2());
		selectionSprite.setActive(false);
		screen.addItem(selectionSprite);
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#onShow(boolean)
	 */
	public final void onShow(boolean animated) {
		if(splashSprite != null) {
			//ensure splash sprite runs for the minimum of 3 seconds
			while(splashSprite.isRunning() | ((System.currentTimeMillis() - startTime) < 3000L)) {
				try {
					Thread.currentThread().sleep(100L);
				} catch(InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			screen.removeItem(splashSprite);
			splashSprite = null;

			screen.removeItem(sloganSprite);
			sloganSprite = null;

			// From here the canvas calls paintItem with the screen as element, which paints the
			// title and band.
			screen.setBackground(this);
		}
		screen.removeItem(processingSprite);
		actionButton.setActive(true);
		okButton.setActive(true);
		okButton.setVisible(true);
		// The right soft key shows only when online and animated; connect or the message branch
		// below may show it again.
		this.actionButton.setVisible(online && animated);
		actionButton.setText("");
		statusBar.setActive(true);
		// The disclaimer appears only while "firsttime" is unset; the false value reaches storage
		// only when dispose saves settings.
		boolean firstTime = settings.getBoolean("firsttime", true);
		if(firstTime) {
			screen.showModal(createIconMessage(Messages.get("se_disclaimer_notice"), 3), okButton, Messages.get("ok_label"), null, null, true, true);
			settings.putBoolean("firsttime", false);
		}
		//ensure the navmenu animates into view
		navMenu.setVisible(true);
		// The menu starts at the bottom edge and ScrollAnimator brings it back to the position
		// saved in init.
		navMenu.setPosition(navMenu.posX, screen.getHeight());
		ScrollAnimator animator = new ScrollAnimator(navMenu);
		animator.setStart(navX, navY);
		navMenu.setActive(true);
		animator.start();
		loadFeed(navMenu, feed);
		if(online && animated) {
			// Unread messages turn on the new-message icon and count, and rebind the right soft
			// key to messagesCommand.
			if(!feed.messages.isEmpty()) {
				//alert
				newMessageIcon.setActive(true);
				newMessageIcon.onShow();
				int count = feed.messages.size();
				countLabel.setText(String.valueOf(count));
				countLabel.setActive(true);
				actionButton.setListeners(messagesCommand, this);
				actionButton.setText(Messages.get("message_label"));
				actionButton.setVisible(true);
			}
			feed.sync(this, midlet, "/res/launcher/");
			//check if following a link is necessary
			if(feed.requiresSubscription()) {
				confirmSubscribe(feed.getSubscribeLink());
			}
		} else if(!animated) {
			online = false;
		} else if(autoConnect) {
			connect();
		} else {
			online = true;
		}
		// Any action recorded before connect() is dropped here without being run.
		pendingItem = null;
		pendingCommand = null;
		updateNetworkIcon(online);
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#passThrough(int)
	 */
	public final int passThrough(int event) {
		return event;
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#passThroughIndex(java.lang.Object, int)
	 */
	public final int passThroughIndex(Object sender, int index) {
		return index;
	}
	/* (non-Javadoc)
	 * @see unnamed.Renderer#paintItem(javax.microedition.lcdui.Graphics, int, int, java.lang.Object)
	 */
	public final boolean paintItem(Graphics g, int x, int y, Object e) {
		// Elements are identified by reference; any other element paints nothing here, and true is
		// returned in every case.
		if(e == screen) {
			paintTitle(g);
		} else if(e == messageBox) {
			g.drawImage(getMessageBoxImage(), x, y, 0);
		} else if(e == optionsMenu) {
			g.drawImage(getBackdrop(), x, y, 0);
		} else if(e == actionButton || e == okButton) {
			Widget2 button = (Widget2)e;
			g.setColor(127, 127, 127);
			// Setting RGB and reading getColor packs the components into one int for drawGradient.
			int start = g.getColor();
			g.setColor(67, 67, 67);
			int end = g.getColor();
			// Upper half of the button fades from mid grey to dark grey, lower half between two
			// dark blue-greys.
			GfxUtil.drawGradient(g, x, y, start, x, y + button.getWidth2()/2, end);
			g.setColor(54, 55, 60);
			start = g.getColor();
			g.setColor(44, 50, 68);
			end = g.getColor();
			GfxUtil.drawGradient(g, x, y + button.getWidth2()/2, start, x, y + button.getWidth2(), end);
		}
		return true;
	}
	/**
	 * Paints the whole background: a white fill, a two-part red-orange title gradient, the icon
	 * and name, two separator lines, an orange band from title height + 5 down to the bottom of
	 * selectionSprite, then the shadow or the bottom bar under it. Example: title height 20 and
	 * sprite bottom 200 give a band from y 25 that is 175 high.
	 */
	private void paintTitle(Graphics g) {
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		int titleHeight = getTitleHeight();
		g.setColor(255, 161, 120);
		int top = g.getColor();
		g.setColor(255, 94, 54);
		int bottom = g.getColor();
		GfxUtil.drawGradient(g, 0, 0, top, 0, titleHeight/2, bottom);
		g.setColor(255, 44, 1);
		top = g.getColor();
		g.setColor(255, 9, 2);
		bottom = g.getColor();
		GfxUtil.drawGradient(g, 0, titleHeight/2, top, 0, titleHeight, bottom);
		//draw title image
		g.drawImage(titleImage, 1, 1, 0);
		g.setColor(0x00FFFFFF);
		g.setFont(titleFont);
		// getTitleHeight() is the title font height, so this y works out to 0.
		g.drawString("mCool", titleImage.getWidth() + 10, (getTitleHeight() - titleFont.getHeight())/2, 0);
		g.setFont(Font.getDefaultFont());
		g.setColor(0x88, 0x36, 0x0F);
		g.drawLine(0, getTitleHeight(), screen.getWidth(), getTitleHeight());
		g.setColor(0xFFFFFF);
		g.drawLine(0, getTitleHeight() + 1, screen.getWidth(), getTitleHeight() + 1);
		int bandOffset = getTitleHeight() + 5;
		g.setColor(255, 134, 4);
		g.fillRect(0, bandOffset, screen.getWidth(), selectionSprite.posY + selectionSprite.getWidth2() - bandOffset);
		// While the large sprite shows, the drop-shadow variant is drawn instead of the plain
		// bottom bar.
		if(selectionSprite.active) {
			//draw shadow
			g.drawImage(bottomShadowImage, 0, selectionSprite.posY + selectionSprite.getWidth2(), 0);
		} else {
			g.drawImage(bottomBarImage, 0, selectionSprite.posY + selectionSprite.getWidth2(), 0);
		}
	}
	/**
	 * Rebuilds the nav menu: the current focus is saved to "navidx", the menu is emptied, one
	 * sprite per feed entry is added with its Item2 as data, then the three command icons, and
	 * focus is restored. The saved index is checked against this.feed and taken from this.navMenu,
	 * not from the parameters.
	 */
	private void loadFeed(MenuPanel menu, CoolServiceLoader source) {
		//save current selection
		int navIndex = this.navMenu.focusIndex;
		//ensure it is within the bounds of the menu
		if(navIndex > feed.getEntryCount() - 1 || navIndex < 0) navIndex = 0;
		// Example: with 3 entries a focus of 4 or of -1 is saved as 0.
		settings.putInt("navidx", navIndex);
		menu.deleteAll();
		//load items from source feed
		Enumeration menus = source.entries();
		while(menus.hasMoreElements()) {
			Item2 menuItem = (Item2)menus.nextElement();
			Image icon = null;
			if(menuItem.icon != null) {
				icon = menuItem.icon;
			} else {
				icon = getBlankIcon();
			}
			AnimatedSprite item = new AnimatedSprite(icon);
			item.tag = menuItem;
			// The second argument is true for every entry but the last; the command icons below
			// pass false.
			menu.appendItem(item, menus.hasMoreElements());
		}
		// The same three sprites are appended on every rebuild, and their positions are reset to
		// 0,0 before each append.
		aboutIcon.setPosition(0, 0);
		checkUpdateIcon.setPosition(0, 0);
		exitIcon.setPosition(0, 0);
		// The three command icons always follow the feed entries, so any index above
		// getEntryCount() - 1 is a command icon, not a Item2.
		menu.appendItem(aboutIcon, false);
		menu.appendItem(checkUpdateIcon, false);
		menu.appendItem(exitIcon, false);
		//restore previous selection
		navIndex = settings.getInt("navidx", 0);
		// A stored index outside the rebuilt menu leaves focus unchanged.
		if((navIndex >= 0) && (navIndex < menu.size())) {
			menu.focusItem(navIndex, false);
		}
		//emulate a change event to update the focus image
		onResult(navSelectCommand);
	}
	/**
	 * Adds one ToggleItem per group child, with the child's label and icon and the child as data,
	 * so openItem can open it from the sub menu; focus goes to the first row.
	 */
	private static void populateMenu(ChoiceList menu, Vector items) {
		Enumeration iterator = items.elements();
		while(iterator.hasMoreElements()) {
			Item2 menuItem = (Item2)iterator.nextElement();
			ToggleItem item = new ToggleItem(menuItem.getLabel(), new AnimatedSprite(menuItem.icon));
			item.tag = menuItem;
			menu.appendItem(item, false);
		}
		menu.focusItem(0, false);
	}
	public final void exitApp() {
		midlet.destroyApp(true);
	}
	/**
	 * Shows the unread tail of feed.messages as a chain of modals. The unread count is parsed from
	 * countLabel, so with 5 messages and a label of "2" indices 3 and 4 are shown. Each modal
	 * lowers the count; declining one moves on, accepting one opens its link if it has one and
	 * ends the chain, leaving the rest unread.
	 */
	private void showMessages() {
		Vector messages = null;
		if(feed != null && !feed.messages.isEmpty()) {
			messages = feed.messages;
			//format the alert icon
			if(countLabel.active == false) {
				countLabel.setText(String.valueOf(messages.size()));
				countLabel.setActive(true);
			}
			//build a set of modals
			int count = Integer.parseInt(countLabel.text);
			int previous = messages.size() - count;
			int iterations = messages.size();
			for(int i = previous; i < iterations; i++) {
				MessageItem message = (MessageItem)messages.elementAt(i);
				int iconIndex = 0;
				String fLabel = null;
				//form the confirmation text
				String link = message.getUrl();
				if(link != null && link.length() > 0) {
					// http links get "read more" and icon 4, tel links "call" and icon 7, other
					// links and empty links a plain OK with icon 1.
					if(link.startsWith("http") || link.startsWith("HTTP")) {
						fLabel = Messages.get("read_more_label");
						iconIndex = 4;
					} else if(link.startsWith("tel") || link.startsWith("TEL")) {
						fLabel = Messages.get("call_label");
						iconIndex = 7;
					} else {
						fLabel = Messages.get("ok_label");
						iconIndex = 1;
					}
				} else {
					fLabel = Messages.get("ok_label");
					iconIndex = 1;
				}
				//look for an icon
				SelectableContainer msgBox = null;
				if(message.icon != null) {
					msgBox = createMessageBox(message.getMessage(), new AnimatedSprite(message.icon));
				} else {
					msgBox = createIconMessage(message.getMessage(), iconIndex);
				}
				//stream messages into the display screen as modals
				boolean selection;
				// All but the last message offer "next"; the last one offers "cancel" only if it
				// has a link, otherwise a single OK button.
				if(i < iterations - 1) {
					String nLabel = Messages.get("next_label");
					selection = screen.showModal(msgBox, this.okButton, fLabel, actionButton, nLabel, true, true);
				} else if(link != null && link.length() > 0) {
					String dLabel = Messages.get("cancel_label");
					selection = screen.showModal(msgBox, this.okButton, fLabel, actionButton, dLabel, true, true);
				} else {
					selection = screen.showModal(msgBox, this.okButton, fLabel, null, null, false, true);
				}
				count--;
				countLabel.setText(String.valueOf(count));
				if(!selection) {
					continue;
				}
				if(link != null && link.length() > 0) {
					try {
						if(((MIDlet)midlet).platformRequest(link)) {
							midlet.destroyApp(true);
						}
					} catch(ConnectionNotFoundException cnfe) {
						ErrorReporter.reportError(1, Messages.get("not_connected"), cnfe, this);
					}
				}
				break;//stop at the first accepted message
			}
			// The alert icon and count hide only once every unread message was shown without an
			// early accept.
			if(count == 0) {
				countLabel.setActive(false);
				newMessageIcon.setActive(false);
			}
		} else {
			//show "no new messages"
			SelectableContainer msgBox = createIconMessage(Messages.get("no_messages"), 2);
			screen.showModal(msgBox, this.okButton, Messages.get("ok_label"), null, null, true, true);
		}
		return;
	}
    /**
     * Opens a feed entry by its kind. Service and button entries need the online state and
     * otherwise go through connect(); a service entry switches the MIDlet to a fixed service name;
     * a button entry resolves its link, may confirm with its hint and opens it in the platform
     * browser; a group entry slides in its sub menu, or opens the selected child when the menu is
     * already open.
     */
    private void openItem(Item2 item) {
		if(item instanceof MidletServiceInfo) {
			if(this.online == false) {
				//set pending menu item
				pendingItem = item;
				//show dialog asking if they want to re-authenicate
				connect();
				return;
			} else {
				midlet.switchService("MSN");
			}
			return;
		}
		if(item instanceof ButtonService) {
			if(this.online == false) {
				//set pending menu item
				pendingItem = item;
				//show dialog asking if they want to re-authenicate
				connect();
				return;
			} else {
	    		boolean selection = true;
	    		String link = item.getAlias(feed);
	    		// A button entry with no resolvable link reports an error instead of opening
	    		// anything.
	    		if(link != null && link.length() > 0) {
	        		String message = item.getHint();
	        		// An empty hint skips the confirmation and selection stays true, so the link
	        		// opens at once.
	        		if(message != null && message.length() > 0) {
	        			String fLabel = Messages.get("ok_label");
						int iconIndex = 1;
						if(link.startsWith("http") || link.startsWith("HTTP")) {
							fLabel = Messages.get("read_more_label");
							iconIndex = 4;
						} else if(link.startsWith("tel") || link.startsWith("TEL")) {
							fLabel = Messages.get("call_label");
							iconIndex = 7;
						}
						SelectableContainer msgBox = createIconMessage(message, iconIndex);
						selection = screen.showModal(msgBox, this.okButton, fLabel, actionButton, Messages.get("cancel_label"), true, true);
	        		}
	        		if(selection) {
						try {
							if(((MIDlet)midlet).platformRequest(link)) {
								midlet.destroyApp(true);
							}
						} catch(ConnectionNotFoundException cnfe) {
							ErrorReporter.reportError(1, Messages.get("not_connected"), cnfe, this);
						}
	        		}
	        		return;
	    		}
	    		ErrorReporter.reportError(1, "Failed to retrieve service URI", new RuntimeException(), this);
			}
			return;
		}
		if(item instanceof GroupService) {
			// A fresh sub menu replaces the old one, starts at the right screen edge and is
			// animated to the place createMenu gave it.
			if(subMenu == null || subMenu.active == false) {
				selectionSprite.setActive(false);
				screen.removeItem(subMenu);
				subMenu = createMenu();
				int beginX = subMenu.posX;
				int beginY = subMenu.posY;
				subMenu.setPosition(screen.getWidth(), subMenu.posY);
				ScrollAnimator animator = new ScrollAnimator(subMenu);
				animator.setStart(beginX, beginY);
				screen.addItem(subMenu);
				animator.start();
				populateMenu(subMenu, ((GroupService)item).getItems());
				return;
			}
			//find the item in the sub menu
			Widget2 subItem = subMenu.getItem(subMenu.getSelectedIndex());
			//pass the selected item to this handler
			openItem((Item2)subItem.tag);
		}
    }
    /**
     * Shows the options list as a modal; when accepted, the chosen option's Box is read from its
     * data and dispatched through onResult.
     */
    private void showOptions() {
		screen.setTransitionStyles(4, 4);
		boolean selected = screen.showModal(getOptionsMenu(), this.okButton, Messages.get("select_label"), actionButton, Messages.get("cancel_label"), true, true);
		if(selected) {
			Widget2 selItem = getOptionsMenu().getItemAt(getOptionsMenu().getSelectedIndex());
			Box selCommand = (Box)selItem.tag;
			getOptionsMenu();
			this.onResult(selCommand);
		}
	}
    /* (non-Javadoc)
     * @see unnamed.Renderer#onStart()
     */
	public final void onStart() {
		ErrorReporter.log(this + " displaying screen");
		//ensure the current display is the main screen
		if(Display.getDisplay(midlet).getCurrent() == screen) {

		} else {
			Display.getDisplay(midlet).setCurrent(screen);
		}
		//after having been paused, start processing keystrokes
		screen.onShow();
		//load feed components if this is a new start
		if(feed == null) {
			//remember when loading began for the minimum splash time
			startTime = System.currentTimeMillis();
			feed = CoolServiceLoader.create();
			feed.load(this, midlet, "/res/launcher/", false);
		}
	}
	/**
	 * Loops frames 0 to 3 of the network strip while connecting.
	 */
	private void startNetworkAnim() {
		//start animation
		networkIcon.setSequence(defaultSequence);
		networkIcon.setActive(true);
		networkIcon.onShow();
	}
	/**
	 * Online hides the icon; offline clears the animation sequence and shows still frame 4, the
	 * last of the five frames cut in init.
	 */
	private void updateNetworkIcon(boolean online) {
		if(online) {
			//at normal state
			networkIcon.setActive(false);
		} else {
			//signal offline
			networkIcon.setSequence(null);
			networkIcon.setSequenceIndex(4);
			networkIcon.setActive(true);
		}
		networkIcon.onHide();
	}
}
