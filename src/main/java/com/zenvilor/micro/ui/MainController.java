/*
 * Runs the whole client: startup, command dispatch, screen navigation and shutdown persistence.
 * Startup shows a splash screen and drops caches left by a run that did not end cleanly. It then
 * opens the record stores and services, asks a server for the subscriber number and for an update,
 * and lands on either the registration form or the home list. Menu commands arrive at
 * onMenuCommand and are routed by command identity and by the screen currently shown; pushScreen
 * and popScreen keep a Stack of earlier screens. Background callbacks (onResult, onStarted,
 * onProgress) are queued as UiEvent nodes and replayed on the UI thread by run(). destroy() saves
 * every service into its own record store and writes a mark store that the next start checks for.
 */
package com.zenvilor.micro.ui;

import com.zenvilor.micro.catalog.WordData;
import com.zenvilor.micro.catalog.WordEntry;
import com.zenvilor.micro.feed.Chat;
import com.zenvilor.micro.feed.ChatConfig;
import com.zenvilor.micro.feed.ChatLog;
import com.zenvilor.micro.feed.EntryList;
import com.zenvilor.micro.mcool.LauncherMIDlet;
import com.zenvilor.micro.service.ImageCache;
import com.zenvilor.micro.service.ImageCallback;
import com.zenvilor.micro.service.NetworkQueue;
import com.zenvilor.micro.service.PimService;
import com.zenvilor.micro.service.ResultCallback;
import com.zenvilor.micro.service.RssService;
import com.zenvilor.micro.service.TaskListener;
import com.zenvilor.micro.service.UserService;
import com.zenvilor.micro.service.XLexService;
import com.zenvilor.micro.text.ActionListener;
import com.zenvilor.micro.text.AnimatedImage;
import com.zenvilor.micro.text.AppDisplay;
import com.zenvilor.micro.text.BaseScreen;
import com.zenvilor.micro.text.ChoiceBox;
import com.zenvilor.micro.text.ChoiceListener;
import com.zenvilor.micro.text.DisplayListener;
import com.zenvilor.micro.text.EmoticonTextItem;
import com.zenvilor.micro.text.FormScreen;
import com.zenvilor.micro.text.ItemEvent;
import com.zenvilor.micro.text.Widget;
import com.zenvilor.micro.util.ObjectCodec;
import com.zenvilor.micro.util.Preferences;
import com.zenvilor.micro.util.RecordStoreManager;
import com.zenvilor.micro.util.StoredObject;
import com.zenvilor.micro.util.UiEvent;
import com.zenvilor.micro.util.UrlEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.global.ResourceManager;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class MainController implements DisplayListener, ActionListener, ChoiceListener, ImageCallback, ResultCallback,
        TaskListener, Runnable, CommandListener {

    /**
     * Static so that the static getInstance and the package helpers at the end reach the same
     * MIDlet; destroy() clears it together with instance.
     */
    private static LauncherMIDlet midlet;
    /**
     * Singleton set by the constructor and cleared by destroy(), so getInstance throws both before
     * construction and after shutdown.
     */
    private static MainController instance;
    /**
     * True between pause() and the next onStartApp(); it makes onStartApp restart the network
     * queue instead of running the full splash start-up again.
     */
    private boolean paused = false;
    private ResourceManager resources;
    private AppDisplay uiDisplay;
    /**
     * Screens left behind by pushScreen; its size also decides whether setupHome gives a home list
     * Exit or Back.
     */
    private Stack history;
    private Preferences settings;
    /**
     * Head of a singly linked FIFO of pending UI events; only the synchronized enqueue and dequeue
     * touch it.
     */
    private UiEvent eventHead;
    private NetworkQueue syncService;
    // Services
    private UserService userService;
    private XLexService xlexService;
    private PimService pimService;
    private RssService rssService;
    private ImageCache imageCache;
    private BaseScreen loginMenu;
    private EmoticonTextItem inputField;
    private BaseScreen settingsMenu;
    private LookupScreen infoScreen;
    private EmoticonTextItem titleLabel;
    private AnimatedImage loadingIcon;
    /**
     * Every command is created once in createCommands, and onMenuCommand tells them apart with ==,
     * so several commands that share a label and type are still different actions.
     */
    Command exitCommand;
    Command quitCommand;
    Command backCommand;
    Command okCommand;
    Command passwordCommand;
    Command registerCommand;
    Command refreshCommand;
    Command detailsCommand;
    Command openCommand;
    Command viewCommand;
    Command emailCommand;
    Command smsCommand;
    Command sendCommand;
    Command selectTextCommand;
    Command markCommand;
    Command cancelCommand;
    Command copiedCommand;
    Command doneCommand;
    Command translateCommand;
    Command closeCommand;
    Command favoriteCommand;
    Command dismissCommand;
    Command markReadCommand;
    Command markUnreadCommand;
    Command previewCommand;
    Command homeCommand;
    Command openBrowserCommand;
    Command helpCommand;
    Command refreshBoardCommand;
    Command changeUserCommand;
    Command exitAppCommand;
    Command editCommand;
    Command openAppCommand;
    private BaseScreen debugMenu;
    private EmoticonTextItem usernameField;
    private EmoticonTextItem cacheInfoField;
    private Command saveCommand;
    private Command resetCommand;
    private Command toggleMemoryCommand;
    private Command showUriCommand;
    /**
     * Stays true until showSplash reaches a normal screen; while true, exitCommand ends the app at
     * once instead of asking for confirmation, and onTaskResult sets it back to true after a fatal
     * result.
     */
    private boolean exitDirectly = true;
    /**
     * Set whenever a new registration starts, then cleared once the notice alert has been shown on
     * the home list.
     */
    private boolean showBrandWarning = true;
    /**
     * Holds the last text taken with copiedCommand from a home list text selection.
     */
    String clipboardText;
    /**
     * Set by destroy() so that a second destroy call returns at once and enqueue drops late
     * events; onStartApp and pause clear it.
     */
    private boolean closing = false;
    /**
     * The first launch alarm for the bundled MIDlet is scheduled alarmDelayMs ahead; later
     * launches use a fixed 1000 ms.
     */
    private boolean firstAlarm = true;
    private int alarmDelayMs = 3000;

    /**
     * Throws instead of returning null, so callers never get a controller whose constructor has
     * not run or that destroy() has already torn down.
     */
    public static MainController getInstance() {
        if (instance == null) {
            throw new RuntimeException("MCool2 not initialized");
        }
        return instance;
    }

    /**
     * Only records the MIDlet and publishes the singleton; nothing is usable until onStartApp has
     * run showSplash, which builds the display, settings and services.
     */
    public MainController(LauncherMIDlet m) {
        midlet = m;
        instance = this;
    }

    /**
     * On a fresh start the whole initialisation runs on the caller's thread through showSplash;
     * after a pause only the network queue is restarted. The two register calls use userService,
     * which showSplash creates through initStores.
     */
    public void onStartApp() {
        if (paused) {
            pauseSync();
        } else {
            showSplash(instance);
        }
        userService.register("xmsn.MsnMIDlet");
        userService.register("com.vpon.microedition.MscoMidlet");
        paused = false;
        closing = false;
    }

    /**
     * Performs start-up behind a progress splash: cache recovery, stores and services, subscriber
     * lookup, update check, then registration or the home list. Typed network and security
     * failures end in an exit-only alert shown in the finally block, and any other Throwable ends
     * in a plain LCDUI Alert.
     */
    private void showSplash(MainController c) {
        SplashCanvas splash = null;
        long time = System.currentTimeMillis();
        String msg = null;
        Exception exception = null;
        try {
            // A missing shutdown mark means the last run did not end cleanly: drop the caches
            try {
                // Opening with create set to false throws when the mark store is absent, which is
                // how a run that was not ended by destroy() is detected.
                RecordStore mark = RecordStore.openRecordStore("destroyed", false);
                try {
                    mark.closeRecordStore();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // Each cache is deleted on its own so that one already missing store does not stop
                // the others from being removed.
                try {
                    RecordStore.deleteRecordStore("imageCache");
                } catch (RecordStoreNotFoundException re) {
                }
                try {
                    RecordStore.deleteRecordStore("rssCache");
                } catch (RecordStoreNotFoundException re) {
                }
                try {
                    RecordStore.deleteRecordStore("rssReadCache");
                } catch (RecordStoreNotFoundException re) {
                }
            }
            try {
                // The mark is removed as soon as it has been checked, so if this run also crashes,
                // the next start sees no mark and drops the caches again.
                RecordStore.deleteRecordStore("destroyed");
            } catch (Exception e) {
            }
            splash = new SplashCanvas("Version: " + getAppVersion(), "PID: " + getPid());
            splash.setProgress(10);
            Display.getDisplay(midlet).setCurrent(splash);
            splash.start();
            try {
                // When the device store space is full, every record store is deleted and
                // initStores is tried once more; a second failure is not caught here and ends in
                // the generic Throwable handler below.
                initStores();
            } catch (RecordStoreFullException re) {
                try {
                    String[] stores = RecordStore.listRecordStores();
                    for (int i = 0; i < stores.length; i++) {
                        try {
                            RecordStore.deleteRecordStore(stores[i]);
                        } catch (Exception ex) {
                        }
                    }
                } catch (Exception ex) {
                }
                initStores();
            } catch (Throwable t) {
                t.printStackTrace();
                // Wrapping keeps the class name and message of unexpected errors such as
                // OutOfMemoryError for the Init Error alert, which shows both.
                throw new Exception(t.getClass().getName() + " " + t.getMessage());
            }
            splash.setProgress(30);
            // May throw IOException for a non-200 reply or a body without the subscriber tags;
            // that lands in the IOException handler and the network error string.
            String subscriberNumber = fetchSubscriberNumber();
            splash.setProgress(50);
            String result = checkForUpdate();
            splash.setProgress(80);
            // A reply starting with "http" is taken as an update location. The URL is kept as the
            // alert form's value for openAppCommand, and the method returns before the network
            // queue starts and before exitDirectly is cleared.
            if (result.startsWith("http")) {
                uiDisplay.show(new BaseScreen(""));
                FormScreen updateForm = uiDisplay.showAlert(null, getString(142), null, openAppCommand, exitCommand);
                updateForm.setListener((ActionListener) c);
                updateForm.setValue(result);
                return;
            }
            syncService.start();

            // No stored username means this device has never registered, so the subscriber number
            // is attached to a new account and the registration form is opened through the same
            // path as the register command.
            if (userService.getAccount().getUsername() == null || userService.getAccount().getUsername().trim().length() == 0) {
                showBrandWarning = true;
                userService.getAccount().setSubscriber(subscriberNumber);
                userService.initialize();
                splash.setProgress(100);
                Thread.sleep(400);
                // The login field is pre-filled with a fixed string, so the register command fired
                // on the next line has input to send.
                getInputField().setText("O2Zyb209NjE3NDc2NTM0O3VpZD02");
                onMenuCommand(registerCommand, getLoginMenu());
            } else if (!userService.getAccount().getSubscriber().equals(subscriberNumber)) {
                showBrandWarning = true;
                userService.checkUser(subscriberNumber);
                splash.setProgress(100);
                Thread.sleep(400);
                userService.reset();
                userService.getAccount().setSubscriber(subscriberNumber);
                rssService.clearCache();
                getInputField().setText("O2Zyb209NjE3NDc2NTM0O3VpZD02");
                onMenuCommand(registerCommand, getLoginMenu());
            } else {
                // Registered and unchanged subscriber: the home list starts from the stored
                // profile, with Exit added because history is still empty.
                HomeScreen homeScreen = createMainList(true);
                homeScreen.showGroup(userService.getProfile());
                splash.setProgress(100);
                Thread.sleep(400);
                uiDisplay.show(homeScreen);
                setupHome(homeScreen);
                if (showBrandWarning) {
                    String brand = midlet.getAppProperty("Brand");
                    // One value of the JAD Brand property gets string 20 put in front of the
                    // notice.
                    if (brand != null && brand.equals("SonyEricsson")) {
                        uiDisplay.showAlert(null, getString(20) + getString(143), null, getString(57), null);
                    } else {
                        uiDisplay.showAlert(null, getString(143), null, getString(57), null);
                    }
                    showBrandWarning = false;
                }
            }
            // Reached by both the registration and home branches, after which exitCommand asks for
            // confirmation; the update branch returns first and leaves exitDirectly true.
            exitDirectly = false;
        } catch (lib.http.PageCache pe) {
            msg = getString(33);
            exception = pe;
        } catch (lib.rpc.client.ServiceException xe) {
            msg = getString(33);
            exception = xe;
        } catch (SecurityException se) {
            msg = getString(101);
            exception = se;
        } catch (IOException ex) {
            msg = getString(33);
            exception = ex;
        } catch (Throwable t) {
            t.printStackTrace();
            // A raw LCDUI Alert is used because the failure may have happened before AppDisplay
            // existed; its Exit command reaches commandAction, which destroys the MIDlet.
            Alert alert = new Alert("Init Error", "Failed to initialize.\n" + t.getClass().getName() + "\n" + t.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.setCommandListener(c);
            alert.addCommand(new Command("Exit", Command.EXIT, 0));
            Display.getDisplay(midlet).setCurrent(alert);
        } finally {
            // The splash animation is stopped on every path, including the early return for an
            // update.
            try {
                if (splash != null) {
                    splash.stop();
                }
            } catch (Exception e) {
            }
            // exception is only set by the typed handlers, so the generic Throwable path never
            // shows this second alert; exitDirectly is still true here, so exitCommand quits at
            // once.
            if (exception != null) {
                exception.printStackTrace();
                uiDisplay.show(new BaseScreen(""));
                FormScreen alert = uiDisplay.showAlert(null, msg, null, null, exitCommand);
                alert.setListener((ActionListener) c);
            }
        }
    }

    /**
     * Only the network queue is stopped; screens, services and caches stay in memory for the
     * matching onStartApp.
     */
    public void pause() {
        paused = true;
        closing = false;
        syncService.stop();
    }

    /**
     * Shuts down in a fixed order: stop the network queue, persist the four services, commit
     * preferences, close the image cache, then release UI objects and static references. The mark
     * store is written last, so it exists only if the run reached this point.
     */
    public void destroy(boolean unconditional) {
        if (closing) {
            return;
        }
        closing = true;
        paused = false;
        try {
            // The status message is best effort, since the display may already be unusable during
            // an unconditional destroy.
            uiDisplay.showStatus(getString(144));
        } catch (Exception ex) {
        }
        syncService.stop();
        syncService.release();
        syncService = null;
        try {
            // The four saves share one try block, so a RuntimeException from one saveRecord skips
            // the services after it, although all four references are still cleared in finally.
            saveRecord("user", userService);
            saveRecord("xlex", xlexService);
            saveRecord("rss", rssService);
            saveRecord("pim", pimService);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            userService = null;
            xlexService = null;
            rssService = null;
            pimService = null;
        }
        try {
            // Preferences are committed and flushed after the services, so changes made by the
            // last menu actions, such as debug-username and rss-update, are stored too.
            settings.commit(false);
            Preferences.flushAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            settings = null;
        }
        if (imageCache != null) {
            try {
                imageCache.close();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                imageCache = null;
            }
        }
        Icons.release();
        RecordStoreManager.release();
        eventHead = null;
        try {
            uiDisplay.stopWaiting();
        } catch (Exception e) {
        }
        uiDisplay.release();
        if (history != null) {
            history.removeAllElements();
            history = null;
        }
        // Each lazily built widget is disposed through the null-safe helper, because any of them
        // may never have been created in this run.
        disposeItem(debugMenu);
        disposeItem(usernameField);
        disposeItem(cacheInfoField);
        disposeItem(inputField);
        disposeItem(loginMenu);
        disposeItem(titleLabel);
        disposeItem(settingsMenu);
        disposeItem(loadingIcon);
        disposeItem(infoScreen);
        resources = null;
        uiDisplay = null;
        midlet = null;
        instance = null;
        // Mark a clean shutdown for the next start
        try {
            // Creating this empty store is the clean-shutdown mark that showSplash checks for on
            // the next start.
            RecordStore mark = RecordStore.openRecordStore("destroyed", true);
            mark.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Null-safe, so fields whose lazy getter never ran can be passed without a check; the caller's
     * field is not changed, and applyTheme clears its own fields after calling this.
     */
    private void disposeItem(Widget e) {
        if (e != null) {
            e.dispose();
            e = null;
        }
    }

    /**
     * Called by onStartApp after a pause to restart the network queue stopped by pause(); the
     * service objects themselves are reused.
     */
    private void pauseSync() {
        syncService.start();
    }

    /**
     * Builds everything start-up needs, in an order that matters. Icons and the display come first
     * because createCommands sets soft keys on the display and reads localised labels. Object
     * prototypes are registered before any service record is decoded, and every service is bound
     * to the user service's account.
     */
    private void initStores() {
        Icons.load();
        uiDisplay = AppDisplay.create(midlet);
        uiDisplay.setFullScreen(true);
        uiDisplay.setTitleImage(Icons.get(109));
        uiDisplay.setMargins(2, 0);
        uiDisplay.setListener((DisplayListener) this);
        uiDisplay.setSpinner(Icons.get(102), 72, 72, 150);
        history = new Stack();
        try {
            // If no settings store exists (first install, or after clearAllStores), every other
            // store is deleted too, so no service data outlives its settings.
            String[] names = RecordStore.listRecordStores();
            boolean found = false;
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if ("mcool2-settings".equals(names[i])) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int i = 0; i < names.length; i++) {
                        try {
                            RecordStore.deleteRecordStore(names[i]);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A settings store that cannot be opened is deleted and opened once more; a second
            // failure propagates to showSplash.
            settings = Preferences.open(midlet, "mcool2-settings");
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("mcool2-settings");
            } catch (Exception ex1) {
            }
            settings = Preferences.open(midlet, "mcool2-settings");
        }
        // Must follow the settings store, because getLocale reads the saved language index and
        // resources is created inside createCommands.
        createCommands();
        RecordStoreManager.init();
        DictionaryScreen.initAbbreviations();
        // ObjectCodec needs a prototype of each stored type before loadRecord can rebuild the
        // services and the feed and dictionary objects inside them.
        ObjectCodec.register(new UserService());
        ObjectCodec.register(new PimService());
        ObjectCodec.register(new XLexService());
        ObjectCodec.register(new RssService());
        ObjectCodec.register(new EntryList());
        ObjectCodec.register(new Chat());
        ObjectCodec.register(new ChatLog());
        ObjectCodec.register(new ChatConfig());
        ObjectCodec.register(new WordData());
        ObjectCodec.register(new WordEntry());
        try {
            // A record that fails to decode is deleted and reloaded; when nothing usable comes
            // back, the null check below installs a fresh service with default settings.
            userService = (UserService) loadRecord("user");
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("user");
            } catch (Exception ex1) {
            }
            loadRecord("user");
        }
        if (userService == null) {
            userService = new UserService("http://service.example:80/app/xmlrpc");
        }
        userService.getAccount().setPid(getPid());
        userService.getAccount().setVersion(getAppVersion());
        try {
            pimService = (PimService) loadRecord("pim");
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("pim");
            } catch (Exception ex1) {
            }
            loadRecord("pim");
        }
        if (pimService == null) {
            pimService = new PimService("http://service.example:80/app/xmlrpc");
        }
        // The PIM, RSS and XLex services share the user service's account object, so the pid and
        // version set here and any later subscriber change apply to every service.
        pimService.setAccount(userService.getAccount());
        pimService.getAccount().setPid(getPid());
        pimService.getAccount().setVersion(getAppVersion());
        try {
            rssService = (RssService) loadRecord("rss");
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("rss");
            } catch (Exception ex1) {
            }
            loadRecord("rss");
        }
        if (rssService == null) {
            // The last argument is 24 × 60 × 60 × 1000 × 14 = 1,209,600,000 ms, exactly 14 days;
            // 102400 is 100 × 1024.
            rssService = new RssService("http://service.example:80/app/xmlrpc", 102400L, 24 * 60 * 60 * 1000L * 14);
        }
        rssService.setAccount(userService.getAccount());
        rssService.getAccount().setPid(getPid());
        rssService.getAccount().setVersion(getAppVersion());
        try {
            xlexService = (XLexService) loadRecord("xlex");
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("xlex");
            } catch (Exception ex1) {
            }
            loadRecord("xlex");
        }
        if (xlexService == null) {
            xlexService = new XLexService("http://service.example:80/app/xmlrpc");
        }
        xlexService.setAccount(userService.getAccount());
        xlexService.getAccount().setPid(getPid());
        xlexService.getAccount().setVersion(getAppVersion());
        try {
            // 204800 is 200 × 1024 and 604800000 ms is exactly 7 days; a cache store that cannot
            // be opened is deleted and created once more.
            imageCache = new ImageCache("imageCache", 204800L, 604800000L);
        } catch (Exception ex) {
            try {
                RecordStore.deleteRecordStore("imageCache");
            } catch (Exception ex1) {
            }
            imageCache = new ImageCache("imageCache", 204800L, 604800000L);
        }
        syncService = NetworkQueue.getInstance(this);
        // Reapplies the saved theme URL; applyTheme falls back to the bundled default image when
        // that URL has no cached image.
        applyTheme(settings.getString("theme", ""));
    }

    /**
     * Each service lives in its own store with one record, id 1, holding the object encoded by
     * ObjectCodec. A new store gets an empty placeholder record so id 1 exists for saveRecord, and
     * null comes back for it. Any failure is rethrown as RuntimeException, which initStores
     * handles by deleting the store.
     */
    private Object loadRecord(String name) {
        RecordStore rs = null;
        DataInputStream din = null;
        Object message = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // Adding the zero-length record here is what lets saveRecord use setRecord(1, …) later
            // without first checking whether the record exists.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(null, 0, 0);
                return null;
            }
            byte[] si = rs.getRecord(1);
            if (si == null) {
                return null;
            }
            InputStream is = new ByteArrayInputStream(si);
            din = new DataInputStream(is);
            message = (Object) ObjectCodec.read(din);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
            if (din != null) {
                try {
                    din.close();
                } catch (Exception e) {
                }
            }
        }
        return message;
    }

    /**
     * Encodes the object in memory first, so the store is written only after encoding succeeded.
     * The store is opened with create set to false, which relies on loadRecord having already
     * created it and its record 1 during start-up.
     */
    private void saveRecord(String name, StoredObject message) {
        RecordStore rs = null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        try {
            ObjectCodec.write(dout, message);
            byte[] data = bout.toByteArray();
            rs = RecordStore.openRecordStore(name, false);
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
            try {
                dout.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the message bundle for the chosen locale first, because every localised label below
     * comes from getString. Several commands share the same label and type (okCommand,
     * closeCommand, openBrowserCommand and exitAppCommand all use string 9 with CANCEL) and differ
     * only as objects. The four debug commands use fixed English labels.
     */
    private void createCommands() {
        resources = ResourceManager.getManager("Messages", getLocale());
        uiDisplay.setSoftKeys(getString(9), getString(57), getString(49), getString(73), "Insert emoticon");
        exitCommand = new Command(getString(29), Command.EXIT, 0);
        quitCommand = new Command(getString(29), Command.OK, 0);
        backCommand = new Command(getString(4), Command.BACK, 0);
        okCommand = new Command(getString(9), Command.CANCEL, 0);
        passwordCommand = new Command(getString(74), getString(75), Command.SCREEN, 0);
        registerCommand = new Command(getString(79), Command.SCREEN, 0);
        refreshCommand = new Command(getString(67), Command.SCREEN, 0);
        detailsCommand = new Command(getString(40), Command.SCREEN, 0);
        openCommand = new Command(getString(65), Command.SCREEN, 0);
        viewCommand = new Command(getString(77), Command.SCREEN, 0);
        emailCommand = new Command(getString(115), Command.SCREEN, 0);
        smsCommand = new Command(getString(114), Command.SCREEN, 0);
        sendCommand = new Command(getString(74), Command.SCREEN, 0);
        selectTextCommand = new Command(getString(127), Command.SCREEN, 0);
        copiedCommand = new Command(getString(128), Command.SCREEN, 0);
        cancelCommand = new Command(getString(129), Command.SCREEN, 0);
        doneCommand = new Command(getString(130), Command.SCREEN, 0);
        markCommand = new Command(getString(46), Command.SCREEN, 0);
        closeCommand = new Command(getString(9), Command.CANCEL, 0);
        translateCommand = new Command(getString(45), Command.SCREEN, 0);
        favoriteCommand = new Command(getString(80), Command.SCREEN, 0);
        dismissCommand = new Command(getString(41), Command.SCREEN, 0);
        markReadCommand = new Command(getString(47), Command.SCREEN, 0);
        markUnreadCommand = new Command(getString(48), Command.SCREEN, 0);
        previewCommand = new Command(getString(73), Command.SCREEN, 0);
        homeCommand = new Command(getString(29), Command.OK, 0);
        openBrowserCommand = new Command(getString(9), Command.CANCEL, 0);
        helpCommand = new Command(getString(72), Command.OK, 0);
        refreshBoardCommand = new Command(getString(13), Command.SCREEN, 0);
        changeUserCommand = new Command(getString(19), Command.OK, 0);
        exitAppCommand = new Command(getString(9), Command.CANCEL, 0);
        editCommand = new Command(getString(73), Command.ITEM, 0);
        openAppCommand = new Command(getString(57), Command.OK, 0);
        saveCommand = new Command("Save", Command.OK, 0);
        resetCommand = new Command("Reset", Command.SCREEN, 0);
        toggleMemoryCommand = new Command("Debug Mem.", Command.SCREEN, 0);
        showUriCommand = new Command("Show", Command.SCREEN, 0);
    }

    /**
     * Only the raw LCDUI alert from showSplash uses this listener; any EXIT-type command ends the
     * MIDlet, with notifyDestroyed as the fallback when destroyApp throws.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            try {
                midlet.destroyApp(true);
            } catch (Exception ex) {
                midlet.notifyDestroyed();
            }
        }
    }

    /**
     * Returning false leaves every key to the display's own handling.
     */
    public boolean handleKeys(int[] kal) {
        return false;
    }

    public void onKeyAction(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    /**
     * Central dispatcher for themed screens. Commands used on several screens are matched first by
     * identity; the rest are routed by the type or identity of the screen currently shown (home
     * list, subscription list, settings, debug). Results of asynchronous calls started here come
     * back later through onResult and run().
     */
    public void onMenuCommand(Command command, Widget item) {
        // While exitDirectly is true (start-up not finished or failed fatally) the app ends at
        // once; otherwise a confirmation alert offers quitCommand and okCommand.
        if (command == exitCommand) {
            if (exitDirectly) {
                midlet.destroyApp(true);
            } else {
                FormScreen alert = uiDisplay.showAlert(null, getString(98), null, quitCommand, okCommand);
                alert.setListener((ActionListener) this);
            }
        } else if (command == quitCommand) {
            // Leaving from the unfinished registration form drops the user service reference
            // before shutting down.
            if (uiDisplay.getCurrent() != null && uiDisplay.getCurrent() == loginMenu) {
                userService = null;
            }
            midlet.destroyApp(true);
        } else if (command == backCommand) {
            // Leaving the settings screen saves its choices. Choice index 0 sets the RSS interval
            // to -1, 1 to 86,400,000 ms (one day), 2 to 3,600,000 ms (one hour) and 3 to 1,800,000
            // ms (30 minutes). The index is stored as rss-update, and getSettingsMenu uses it to
            // restore the selection.
            if (item == settingsMenu) {
                int oldInterval = ((Choice) settingsMenu.getItem(0)).getSelectedIndex();
                switch (oldInterval) {
                    case 0:
                        rssService.setInterval(-1);
                        break;
                    case 1:
                        rssService.setInterval(24 * 60 * 60 * 1000);
                        break;
                    case 2:
                        rssService.setInterval(60 * 60 * 1000);
                        break;
                    case 3:
                        rssService.setInterval(30 * 60 * 1000);
                        break;
                }
                settings.setInt("rss-update", oldInterval);
                Choice highlightChoice = (Choice) settingsMenu.getItem(1);
                // The single option of the second choice box maps to highlight-articles, which
                // isHighlightArticles reads with a default of true.
                settings.setBoolean("highlight-articles", highlightChoice.isSelected(0));
            }
            popScreen();
        } else if (command == openAppCommand) {
            try {
                // The item is the update alert from showSplash, whose value holds the update URL;
                // the app ends after handing the URL to the platform.
                String uri = (String) item.getValue();
                midlet.platformRequest(uri);
                midlet.destroyApp(true);
            } catch (ConnectionNotFoundException ex) {
                FormScreen alert = uiDisplay.showAlert(null, getString(32), null, null, exitCommand);
                alert.setListener((ActionListener) this);
            } catch (SecurityException se) {
                FormScreen alert = uiDisplay.showAlert(null, getString(101), null, null, exitCommand);
                alert.setListener((ActionListener) this);
            }
        } else if (command == passwordCommand) {
            // The password request is fire and forget: no callback is passed, and the confirmation
            // alert appears at once.
            userService.invokeAsync("requestPassword", null, null, null);
            uiDisplay.showAlert((String) null, getString(102), (Image) null, getString(57), null);
        } else if (command == openBrowserCommand) {
            try {
                midlet.platformRequest("");
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (command == homeCommand) {
            midlet.destroyApp(true);
        } else if (command == changeUserCommand) {
            // Builds a new user service for the subscriber held in the item value; the other
            // services keep the old account object until onTaskResult rebinds them after a
            // successful registration.
            String trackingId = (String) item.getValue();
            userService = new UserService("http://service.example:80/app/xmlrpc");
            userService.getAccount().setSubscriber(trackingId);
            userService.getAccount().setPid(getPid());
            userService.getAccount().setVersion(getAppVersion());
        } else if (command == exitAppCommand) {
            midlet.destroyApp(true);
        } else if (command == registerCommand) {
            // The registration reply is tagged with registerCommand as its source, which run()
            // uses to send it to onTaskResult.
            String username = getInputField().getText();
            uiDisplay.showStatus(getString(68));
            userService.invokeAsync("registerUser", new Object[]{username}, this, registerCommand);
        } else {
            // All remaining commands depend on the screen shown; commands arriving while nothing
            // is current are ignored.
            BaseScreen skin = uiDisplay.getCurrent();
            if (skin != null) {
                if (skin instanceof HomeScreen) {
                    HomeScreen homeScreen = (HomeScreen) skin;
                    Chat chat = homeScreen.selectedItem();
                    int selectedIndex = homeScreen.getSelectedIndexOfGroup();
                    // openCommand from a form comes from the details alert. For a group it opens
                    // the group's own URL while the list is paging through text, or the selected
                    // child's URL otherwise.
                    if (item instanceof FormScreen && command == openCommand) {
                        if ("group".equals(chat.getType())) {
                            if (homeScreen.hasNext() || homeScreen.hasPrevious()) {
                                openUri(chat.getUrl(), null);
                            } else if (selectedIndex != -1) {
                                openUri(chat.getGroup().getChild(selectedIndex).getUrl(), null);
                            }
                        } else {
                            openUri(chat.getUrl(), null);
                        }
                    } else if (command == previewCommand
                            || command == openCommand
                            || command == favoriteCommand
                            || command == dismissCommand) {
                        openFeedItem(selectedIndex, chat);
                    } else if (command == markCommand) {
                        homeScreen.showPrevious(true);
                        homeScreen.clearSelection();
                        homeScreen.addCommand(translateCommand);
                        homeScreen.addCommand(closeCommand);
                    } else {
                        if (command == selectTextCommand) {
                            homeScreen.showNext(true);
                            homeScreen.clearSelection();
                            homeScreen.addCommand(cancelCommand);
                            homeScreen.addCommand(closeCommand);
                        } else if (command == closeCommand) {
                            // Closing selection returns the list to normal and adds Exit or Back
                            // again through setupHome.
                            homeScreen.showPrevious(false);
                            setupHome(homeScreen);
                            uiDisplay.repaint();
                        } else if (command == cancelCommand) {
                            homeScreen.showLast();
                            homeScreen.addCommand(copiedCommand);
                            homeScreen.addCommand(closeCommand);
                        } else if (command == copiedCommand) {
                            clipboardText = homeScreen.getSelectedText();
                            System.out.println("Copied:\"" + clipboardText + "\"");
                            homeScreen.showNext(false);
                            setupHome(homeScreen);
                        } else if (command == translateCommand) {
                            // The selected text is read before selection mode ends; empty text
                            // stops here. Otherwise the status line shows string 103 with %1
                            // replaced by the text.
                            String text = homeScreen.getSelectedText();
                            homeScreen.showPrevious(false);
                            setupHome(homeScreen);
                            if (text == null || text.length() == 0) {
                                return;
                            }
                            uiDisplay.showStatus(replaceAll(getString(103), "%1", text));
                            DictionaryScreen dictionaryView = new DictionaryScreen();
                            dictionaryView.setFont(Font.getFont(uiDisplay.getFontFace(0), uiDisplay.getFontStyle(0), uiDisplay.getFontSize(8)));
                            dictionaryView.getStyle().setMargin(2, 0);
                            dictionaryView.getStyle().setPadding(2, 0);
                            dictionaryView.setForeground(0xffffff);
                            dictionaryView.setColors(0x000000, 0xff0000);
                            // Looks the text up from English to Traditional Chinese; the reply
                            // comes back through onResult with dictionaryView as its source, and
                            // run() shows it in a new form.
                            xlexService.lookup(text, "en", "zh-TW", false, false, this, dictionaryView, true);
                        } else if (command == detailsCommand) {
                            Chat feed;
                            // Details describe the selected child only for a group with a valid
                            // selection that is not paging; otherwise they describe the entry
                            // itself.
                            if ("group".equals(chat.getType()) && selectedIndex != -1 && !homeScreen.hasNext()) {
                                feed = chat.getGroup().getChild(selectedIndex);
                            } else {
                                feed = chat;
                            }
                            Command extraCommand;
                            // Feeds, MIDlets and themes get no Open button in the details alert;
                            // other types get openCommand, which comes back to the form branch
                            // above.
                            if ("feed".equals(feed.getType())) {
                                extraCommand = null;
                            } else if ("midlet".equals(feed.getType())) {
                                extraCommand = null;
                            } else if ("theme".equals(feed.getType())) {
                                extraCommand = null;
                            } else {
                                extraCommand = openCommand;
                            }
                            FormScreen alert = uiDisplay.showAlert(null, feed.getLabel(), null, extraCommand, okCommand);
                            alert.setListener((ActionListener) this);
                        } else if (command == refreshCommand) {
                            // Only feed entries refresh; the reply arrives with the Chat as its
                            // source, and run() then reopens it or shows string 141.
                            if ("feed".equals(chat.getType())) {
                                uiDisplay.showStatus(getString(34));
                                rssService.fetchFeed(chat.getUrl(), true, this, chat);
                            }
                        } else if (command == smsCommand) {
                            if (chat.getUrl() == null) {
                                // An entry without a URL cannot be shared, so string 146 is shown
                                // instead of the form.
                                uiDisplay.showDialog(null, getString(146), null, getString(57), null, true);
                            } else {
                                // buildEntryForm returns null when the entry URL alone is 200
                                // characters or longer; that case shows string 32.
                                FormScreen smsDialog = buildEntryForm(chat.getUrl());
                                if (smsDialog != null) {
                                    // The form's value records which share command opened it, so
                                    // sendCommand can tell email from SMS.
                                    smsDialog.setValue(smsCommand);
                                    uiDisplay.showDialog(smsDialog, true);
                                } else {
                                    uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
                                }
                            }
                        } else if (command == emailCommand) {
                            if (chat.getUrl() == null) {
                                uiDisplay.showDialog(null, getString(146), null, getString(57), null, true);
                            } else {
                                FormScreen emailDialog = buildSearchForm(chat.getUrl());
                                if (emailDialog != null) {
                                    emailDialog.setValue(emailCommand);
                                    uiDisplay.showDialog(emailDialog, true);
                                } else {
                                    uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
                                }
                            }
                        } else if (command == sendCommand) {
                            // The mode is read and then cleared from the form. Field 0 holds the
                            // message and field 1 the recipient, the order in which buildForm adds
                            // them.
                            Command mode = (Command) item.getValue();
                            item.setValue(null);
                            EmoticonTextItem field = (EmoticonTextItem) ((FormScreen) item).getItem(0);
                            String text = field.getText();
                            field = (EmoticonTextItem) ((FormScreen) item).getItem(1);
                            String recipient = field.getText();
                            if (mode == emailCommand) {
                                UrlEncoder.setEnabled(false);
                                String subject = UrlEncoder.encode(chat.getTitle());
                                String body = UrlEncoder.encode(text);
                                String uri = "mailto:" + recipient + "?subject=" + subject + "&body=" + body;
                                openUri(uri, null);
                            } else if (mode == smsCommand) {
                                String smsPort = midlet.getAppProperty("SMS-Port");
                                uiDisplay.showStatus(getString(113));
                                // SMS sending runs on its own thread with the port taken from the
                                // SMS-Port JAD property.
                                new Thread(new SmsSender(this, recipient, smsPort, text)).start();
                            }
                        } else if (command == markReadCommand || command == markUnreadCommand) {
                            // For a feed list the selected article inside the cached feed is
                            // marked; any other entry is marked itself. The second argument is
                            // true for mark unread.
                            if ("feed".equals(chat.getType())) {
                                EntryList feed = rssService.getFeed(chat.getUrl());
                                if (feed != null) {
                                    rssService.setRead(feed.getChild(selectedIndex), command == markUnreadCommand);
                                    uiDisplay.refresh();
                                    homeScreen.updateCommands();
                                }
                            } else {
                                rssService.setRead(chat, command == markUnreadCommand);
                                homeScreen.reset();
                            }
                        }
                    }
                } else if (skin instanceof ImageListScreen) {
                    // Leaving the subscription list after changes rebuilds the home list from
                    // scratch with empty history and sends the new subscriptions; the reply comes
                    // back with the new home list as its source.
                    if (userService.isSubscriptionChanged()) {
                        uiDisplay.showStatus(getString(89));
                        history.removeAllElements();
                        HomeScreen homeScreen = createMainList(true);
                        uiDisplay.show(homeScreen, 16);
                        setupHome(homeScreen);
                        userService.setServiceSubscriptionAsync(this, homeScreen);
                    } else {
                        popScreen();
                    }
                } else if (skin == settingsMenu) {
                    if (command == refreshBoardCommand) {
                        uiDisplay.showStatus("");
                        // The settings refresh item runs StartupTask on a separate thread.
                        new Thread(new StartupTask(this)).start();
                    } else if (command == editCommand) {
                        // Builds the about form; the local loadingIcon hides the field of the same
                        // name and here is a fixed logo made from the same icon as the title
                        // image.
                        FormScreen form = uiDisplay.createForm(3);
                        AnimatedImage loadingIcon = new AnimatedImage(Icons.get(109));
                        loadingIcon.setLayout(3);
                        loadingIcon.getStyle().setMargin(4, 0);
                        loadingIcon.getStyle().setBorder(1, 0);
                        loadingIcon.getStyle().setPadding(4, 0);
                        loadingIcon.setNavigable(false);
                        loadingIcon.setForeground(uiDisplay.getColor(0));
                        loadingIcon.setColors(0, 0);
                        EmoticonTextItem versionLabel = new EmoticonTextItem("Version: " + getAppVersion());
                        versionLabel.setDisplayStyle(2);
                        versionLabel.setLayout(3);
                        versionLabel.getStyle().setMargin(2, 0);
                        versionLabel.setNavigable(false);
                        EmoticonTextItem securityLabel = new EmoticonTextItem("PID: " + getPid());
                        securityLabel.setDisplayStyle(2);
                        securityLabel.setLayout(3);
                        securityLabel.getStyle().setMargin(2, 0);
                        securityLabel.setNavigable(false);
                        form.addItem(loadingIcon);
                        form.addItem(versionLabel);
                        form.addItem(securityLabel);
                        form.addCommand(new Command(getString(57), Command.OK, 0));
                        uiDisplay.show(form);
                    }
                } else if (skin == debugMenu) {
                    if (command == saveCommand) {
                        // The saved debug-username replaces the network subscriber lookup in
                        // fetchSubscriberNumber on the next start.
                        settings.setString("debug-username", usernameField.getText());
                        popScreen();
                    } else if (command == resetCommand) {
                        // Deleting every store, including settings, makes the next start behave
                        // like a fresh install.
                        clearAllStores();
                        midlet.destroyApp(true);
                    } else if (command == toggleMemoryCommand) {
                        uiDisplay.toggleMemory();
                    } else if (command == showUriCommand) {
                        uiDisplay.showAlert((String) null, "XLive: http://service.example:80/app/xmlrpc\n"
                                + "RSS: http://service.example:80/app/xmlrpc\n"
                                + "XLex: http://service.example:80/app/xmlrpc\n"
                                + "PIM: http://service.example:80/app/xmlrpc", (Image) null, getString(57), null);
                    }
                }
            }
        }
    }

    /**
     * Defaults to true, matching the initial state of the settings check box.
     */
    public boolean isHighlightArticles() {
        return settings.getBoolean("highlight-articles", true);
    }

    public boolean isTickerEnabled() {
        return false;
    }

    /**
     * Opens an entry according to its type: lists for groups and cached feeds, a fetch for
     * uncached feeds, launching for MIDlets, and theme, subscription, settings, PIM, dictionary or
     * debug screens; any other type goes to the platform as a URL. New screens are pushed so Back
     * returns to the current list.
     */
    private void openFeedItem(int selectedIndex, Chat chat) {
        if ("group".equals(chat.getType())) {
            EntryList feed = chat.getGroup();
            if (feed != null) {
                // A negative index means no child is selected, which opens the whole group.
                Chat child = selectedIndex < 0 ? null : feed.getChildren()[selectedIndex];
                // Groups and feeds among the children open as a nested list; any other child is
                // opened directly by recursing with index 0.
                if (child == null || "group".equals(child.getType())
                        || "feed".equals(child.getType())) {
                    HomeScreen homeScreen = createMainList(false);
                    homeScreen.showGroup(chat.getGroup());
                    if (selectedIndex >= 0) {
                        homeScreen.setSelectedIndex(selectedIndex);
                    }
                    pushScreen(homeScreen);
                    setupHome(homeScreen);
                } else {
                    openFeedItem(0, child);
                }
            } else {
                openUri(chat.getUrl(), null);
            }
        } else if ("feed".equals(chat.getType())) {
            // An uncached feed is fetched; when the reply arrives, run() calls this method again
            // for the selected group entry, which then finds the feed cached.
            EntryList feed = rssService.getFeed(chat.getUrl());
            if (feed != null) {
                HomeScreen homeScreen = createMainList(false);
                homeScreen.showGroup(feed);
                if (selectedIndex >= 0) {
                    homeScreen.setSelectedIndex(selectedIndex);
                }
                pushScreen(homeScreen);
                setupHome(homeScreen);
            } else {
                uiDisplay.showStatus(getString(34));
                rssService.fetchFeed(chat.getUrl(), true, this, chat);
            }
        } else if ("midlet".equals(chat.getType())) {
            try {
                String className = chat.getClassName();
                if ("xmsn.MsnMIDlet".equals(className)) {
                    // Class.forName fails when the bundled MIDlet class is absent, which ends in
                    // the generic Failed to launch alert.
                    Class m = Class.forName("xmsn.MsnMIDlet");
                    String s = m.toString();
                    String MIDlet = "xmsn.MsnMIDlet";

                    if (firstAlarm) {
                        // A push alarm asks the platform to start that MIDlet at the given time;
                        // the first launch waits alarmDelayMs (3000 ms), later launches 1000 ms.
                        PushRegistry.registerAlarm(MIDlet, System.currentTimeMillis() + alarmDelayMs);
                        firstAlarm = false;
                    } else {
                        PushRegistry.registerAlarm(MIDlet, System.currentTimeMillis() + 1000);
                    }
                } else if ("com.vpon.microedition.MscoMidlet".equals(className)) {
                    midlet.launchVpon();
                } else {
                    uiDisplay.showAlert((String) null, getString(147), (Image) null, getString(57), null);
                }
            } catch (SecurityException se) {
                // A SecurityException (for example push registration not permitted) shows string
                // 133 instead of the generic failure.
                uiDisplay.showAlert((String) null, getString(133), (Image) null, getString(57), null);
            } catch (Exception ex) {
                uiDisplay.showAlert((String) null, "Failed to launch\n" + ex.getClass().getName(), (Image) null, getString(57), null);
            }
        } else if ("theme".equals(chat.getType())) {
            // A theme image already in the cache is applied at once; otherwise it is loaded with
            // the token "theme", and onImageLoaded applies it.
            if (imageCache.getImage(chat.getUrl()) != null) {
                applyTheme(chat.getUrl());
            } else {
                uiDisplay.showStatus(getString(107));
                imageCache.loadImage(chat.getUrl(), this, "theme");
            }
        } else if ("subscriptions".equals(chat.getType())) {
            // The list is pushed before the directory request, so the reply, whose source is this
            // screen, fills a screen the user can already see.
            ImageListScreen subscriptionSettings = new ImageListScreen(chat.getTitle());
            subscriptionSettings.setListener((ActionListener) this);
            subscriptionSettings.addCommand(new Command(getString(4), Command.BACK, 0));
            pushScreen(subscriptionSettings);
            uiDisplay.showStatus(getString(34));
            userService.getServiceDirectoryAsync(this, subscriptionSettings);
        } else if ("settings".equals(chat.getType())) {
            // The local name hides the Preferences field; the menu is built once and kept until
            // applyTheme disposes it.
            BaseScreen settings = getSettingsMenu(chat.getTitle());
            pushScreen(settings);
        } else if ("pim".equals(chat.getType())) {
            ContactBackupScreen backupScreen = new ContactBackupScreen();
            backupScreen.setTitle(chat.getTitle());
            pushScreen(backupScreen);
        } else if ("xlex".equals(chat.getType())) {
            getLookupScreen().setTitle(chat.getTitle());
            pushScreen(getLookupScreen());
        } else if ("debug".equals(chat.getType())) {
            BaseScreen debugMenu = getDebugMenu();
            pushScreen(debugMenu);
            // The username field shows the saved debug username if there is one, else the
            // subscriber of the current account.
            String debugUsername = settings.getString("debug-username", "");
            if (debugUsername.length() > 0) {
                usernameField.setText(debugUsername);
            } else {
                usernameField.setText(userService.getAccount().getSubscriber());
            }
            StringBuffer cacheInfo = new StringBuffer();
            cacheInfo.append("Cache:\n");
            cacheInfo.append("Image cache: ").append(imageCache.getUsedBytes()).append(" B / ");
            cacheInfo.append(imageCache.getCapacity()).append(" B\n");
            cacheInfo.append("RSS cache: ").append(rssService.getCacheSize()).append(" B / ");
            cacheInfo.append(rssService.getCacheLimit()).append(" B\n");
            cacheInfo.append("RecordStores:\n");
            String[] storeNames = RecordStore.listRecordStores();
            RecordStore store;
            int total = 0;
            int avail = 0;
            // total adds up the size of every store that opens, while avail keeps the free space
            // reported by the last store opened.
            for (int i = 0; i < storeNames.length; i++) {
                cacheInfo.append(storeNames[i]).append(": ");
                store = null;
                try {
                    store = RecordStore.openRecordStore(storeNames[i], false);
                    cacheInfo.append(store.getSize()).append(" B ").append("\n");
                    total += store.getSize();
                    avail = store.getSizeAvailable();
                } catch (Exception e) {
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                        store = null;
                    }
                }
            }
            cacheInfo.append("TOTAL: ").append(total).append(" B / ").append(avail).append(" B");
            cacheInfoField.setText(cacheInfo.toString());
        } else {
            // Try to open the URL
            try {
                // platformRequest returning true means the MIDlet must exit before the request is
                // served, so the alert offers leaving (homeCommand) or cancelling.
                if (midlet.platformRequest(chat.getUrl())) {
                    FormScreen alert = uiDisplay.showAlert(null, getString(82), null, homeCommand, openBrowserCommand);
                    alert.setListener((ActionListener) this);
                }
            } catch (ConnectionNotFoundException ex) {
                uiDisplay.showAlert((String) null, getString(145), (Image) null, getString(57), null);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Switches the background image and saves the theme URL. The lazily built settings, dictionary
     * and debug screens are disposed first, so their getters rebuild them under the new theme.
     * Without a cached image the bundled /defaultTheme.png is used, and screens already in history
     * are repainted.
     */
    private void applyTheme(String url) {
        disposeItem(settingsMenu);
        settingsMenu = null;
        disposeItem(infoScreen);
        infoScreen = null;
        disposeItem(debugMenu);
        debugMenu = null;
        settings.setString("theme", url);
        Image im = imageCache.getImage(url);
        if (im == null) {
            try {
                im = Image.createImage("/defaultTheme.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (im != null) {
            uiDisplay.setBackground(im);
        } else {
            uiDisplay.clearBackground();
        }
        int size = history.size();
        for (int i = 0; i < size; i++) {
            ((BaseScreen) history.elementAt(i)).repaint();
        }
        uiDisplay.setColor(55, 0xffffff);
        uiDisplay.setColor(39, 0xbcbcbc);
    }

    /**
     * May be called from any worker thread; the result is queued as a type 2 event so run()
     * handles it on the UI thread.
     */
    public void onResult(Object result, Object source) {
        enqueue(new UiEvent(2, result, null, source));
    }

    /**
     * Handles the registration reply. An exception wipes all stores and forces an exit-only alert.
     * Code 10 binds every service to the account, restarts at a fresh home list and requests the
     * profile. Codes 11 and 12 clear the login field, and 12 also offers the password request; any
     * other code is ignored.
     */
    private void onTaskResult(Object result) {
        uiDisplay.stopWaiting();
        if (result instanceof Exception) {
            clearAllStores();
            exitDirectly = true;
            FormScreen alert = uiDisplay.showAlert(null, getString(33), null, null, exitCommand);
            alert.setListener((ActionListener) this);
        } else {
            switch (((Integer) result).intValue()) {
                case 10:
                    HomeScreen homeScreen;
                    // Rebinding matters when changeUserCommand has replaced the user service,
                    // since the other services still hold the previous account.
                    xlexService.setAccount(userService.getAccount());
                    rssService.setAccount(userService.getAccount());
                    pimService.setAccount(userService.getAccount());
                    history.removeAllElements();
                    homeScreen = createMainList(true);
                    uiDisplay.show(homeScreen, 16);
                    setupHome(homeScreen);
                    userService.getProfileAsync(this, homeScreen);
                    uiDisplay.showStatus(getString(78));
                    break;
                case 11:
                    getInputField().setText("");
                    uiDisplay.showAlert((String) null, getString(84), (Image) null, getString(57), null);
                    break;
                case 12:
                    getInputField().setText("");
                    FormScreen alert = uiDisplay.showAlert(null, getString(62) + " " + getString(38),
                            null, passwordCommand, new Command(getString(9), Command.CANCEL, 0));
                    alert.setListener((ActionListener) this);
                    break;
            }
        }
    }

    /**
     * Index 0 gives a text item theme colours 18 and 22, index 1 gives white text with zero
     * padding; other indices and non-text items are left unchanged.
     */
    public void setValueAt(int index, Widget item) {
        switch (index) {
            case 0:
                if (item instanceof EmoticonTextItem) {
                    item.setForeground(uiDisplay.getColor(18));
                    item.setPadding(uiDisplay.getColor(22));
                }
                break;
            case 1:
                if (item instanceof EmoticonTextItem) {
                    item.setForeground(0xffffff);
                    item.setPadding(0);
                }
                break;
        }
    }

    public void onItemChanged(ItemEvent ev, Widget item) {
        throw new RuntimeException("Not supported yet.");
    }

    public Image getItemImage(Widget item, int col) {
        throw new RuntimeException("Not supported yet.");
    }

    /**
     * The task id is ignored: every start clears the wallpaper through a type 0 event.
     */
    public void onStarted(Object id) {
        enqueue(new UiEvent(0, null, null, null));
    }

    /**
     * Progress values are ignored; each call only queues a type 1 event to show the loading icon.
     */
    public void onProgress(Object id, int value, int total) {
        enqueue(new UiEvent(1, null, null, null));
    }

    /**
     * Appends at the tail to keep FIFO order, walking the list from the head each time. Each node
     * is matched by exactly one callSerially request, so each run() call removes exactly one
     * event. Events posted after destroy() has started are dropped.
     */
    private synchronized void enqueue(UiEvent e) {
        if (closing) {
            return;
        }
        if (eventHead == null) {
            eventHead = e;
        } else {
            UiEvent node = eventHead;
            while (node.next != null) {
                node = node.next;
            }
            node.next = e;
        }
        uiDisplay.callSerially(this);
    }

    /**
     * Shares the instance lock with enqueue, so a worker thread appending while the UI thread
     * removes cannot lose a node.
     */
    private synchronized UiEvent dequeue() {
        UiEvent e = eventHead;
        if (e != null) {
            eventHead = e.next;
        }
        return e;
    }

    /**
     * Handles one queued event on the UI thread. Type 0 clears the wallpaper, 1 shows the loading
     * icon, and 2 carries an asynchronous result routed by its source object; types 3 and 4 come
     * only through postToSelf. Any failure, including an unknown type, is shown as an alert
     * instead of escaping into the display thread.
     */
    public void run() {
        try {
            UiEvent e = dequeue();
            switch (e.type) {
                case 0:
                    uiDisplay.setWallpaper((Image) null);
                    break;
                case 1:
                    uiDisplay.setLoadingIcon(getLoadingIcon());
                    break;
                case 2:
                    if (e.source == registerCommand) {
                        onTaskResult(e.payload);
                    } else if (e.source instanceof HomeScreen) {
                        uiDisplay.stopWaiting();
                        if ((e.payload instanceof Exception)) {
                            exitDirectly = true;
                            clearAllStores();
                            FormScreen alert = uiDisplay.showAlert(null, getString(33), null, null, exitCommand);
                            alert.setListener((ActionListener) this);
                        } else {
                            if (showBrandWarning) {
                                String brand = midlet.getAppProperty("Brand");
                                if (brand != null && brand.equals("SonyEricsson")) {
                                    uiDisplay.showAlert((String) null, getString(20) + getString(143), (Image) null, getString(57), null);
                                } else {
                                    uiDisplay.showAlert((String) null, getString(143), (Image) null, getString(57), null);
                                }
                                showBrandWarning = false;
                            }
                            ((HomeScreen) e.source).showGroup((EntryList) e.payload);
                        }
                    } else if (e.source instanceof Chat) {
                        uiDisplay.stopWaiting();
                        if (e.payload instanceof Exception) {
                            uiDisplay.showAlert((String) null, getString(104), (Image) null, getString(57), null);
                        } else {
                            HomeScreen skin = (HomeScreen) uiDisplay.getCurrent();
                            if ("group".equals(skin.selectedItem().getType())) {
                                openFeedItem(skin.getSelectedIndexOfGroup(), skin.selectedItem());
                            } else {
                                ((HomeScreen) uiDisplay.getCurrent()).reset();
                                uiDisplay.showAlert((String) null, getString(141), (Image) null, getString(57), null);
                            }
                        }
                    } else if (e.source instanceof ImageListScreen) {
                        uiDisplay.stopWaiting();
                        if (e.payload instanceof Exception) {
                            uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
                            popScreen();
                        } else {
                            ((ImageListScreen) e.source).loadData((WordData) e.payload);
                        }
                    } else if (e.source instanceof DictionaryScreen) {
                        uiDisplay.stopWaiting();
                        if (e.payload instanceof Exception) {
                            uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
                        } else {
                            // The dictionary reply is the text to show; it is put in a new form
                            // whose Back command goes through popScreen.
                            DictionaryScreen preview = (DictionaryScreen) e.source;
                            preview.setSource((String) e.payload);
                            FormScreen screen = uiDisplay.createForm(3);
                            screen.addItem(preview);
                            screen.addCommand(backCommand);
                            uiDisplay.show(screen);
                        }
                    }
                    break;
                case 3:
                    uiDisplay.stopWaiting();
                    String text;
                    // For types 3 and 4 a Throwable payload means failure (strings 109 and 111);
                    // any other payload shows string 110.
                    if (e.payload instanceof Throwable) {
                        text = getString(109);
                    } else {
                        text = getString(110);
                    }
                    uiDisplay.showAlert((String) null, text, (Image) null, getString(57), null);
                    break;
                case 4:
                    uiDisplay.stopWaiting();
                    if (e.payload instanceof Throwable) {
                        text = getString(111);
                    } else {
                        text = getString(110);
                    }
                    uiDisplay.showAlert((String) null, text, (Image) null, getString(57), null);
                    break;
                default:
                    throw new RuntimeException("Unknown UI event type: " + e.type);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            String title = t.getClass().getName();
            String text = t.getMessage();
            try {
                uiDisplay.showAlert(title, text, (Image) null, getString(57), null);
            } catch (Throwable ex) {
                // If the themed alert itself fails, a plain LCDUI alert still reports the original
                // error.
                Alert alert = new Alert(title, text, null, AlertType.ERROR);
                alert.addCommand(Alert.DISMISS_COMMAND);
                Display.getDisplay(midlet).setCurrent(alert);
            }
        }
    }

    /**
     * Transition 16 is used for forward navigation, and popScreen uses 32 for going back.
     */
    void pushScreen(BaseScreen screen) {
        showScreen(screen, 16);
    }

    /**
     * The outgoing screen is remembered only when both screens exist, so the first screen ever
     * shown never puts a null into history.
     */
    void showScreen(BaseScreen screen, int transitionType) {
        BaseScreen curScreen = uiDisplay.getCurrent();
        if (curScreen != null && screen != null) {
            history.push(curScreen);
        }
        uiDisplay.show(screen, transitionType);
    }

    /**
     * showScreen pushes the screen being left, so the second pop removes it again. For example,
     * history [A] with B showing: the first pop gives [], showScreen makes it [B] and shows A, and
     * the second pop leaves [].
     */
    void popScreen() {
        if (uiDisplay.getCurrent() != null && !history.isEmpty()) {
            BaseScreen screen = (BaseScreen) history.pop();
            if (screen != null) {
                showScreen(screen, 32);
                history.pop();
            }
        }
    }

    /**
     * Hands the URI to the platform; when the platform requires the MIDlet to exit first, an alert
     * offers leaving or cancelling. A null message falls back to string 82.
     */
    void openUri(String uri, String message) {
        try {
            if (midlet.platformRequest(uri)) {
                FormScreen alert = uiDisplay.showAlert(null, (message != null) ? message : getString(82), null, homeCommand, openBrowserCommand);
                alert.setListener((ActionListener) this);
            }
        } catch (ConnectionNotFoundException ex) {
            uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the subscriber number, using the saved debug-username in place of the network
     * lookup. Otherwise the reply body is read one byte per char and the text between the subno
     * tags is taken, 7 being the length of the opening tag. For example, a body containing that
     * tag pair around 123456789012 gives 1234567890, cut to 10 characters. A non-200 reply or
     * missing tags throws IOException.
     */
    private String fetchSubscriberNumber() throws IOException {
        // Use a debug username if provided by the settings
        String username = settings.getString("debug-username", "");
        if (username.length() > 0) {
            return username;
        }
        HttpConnection c = null;
        DataInputStream is = null;
        try {
            c = (HttpConnection) Connector.open("http://auth.example:80/membersvc/AuthCS?serviceId=SERVICE_ID");
            c.setRequestMethod(HttpConnection.GET);
            switch (c.getResponseCode()) {
                case HttpConnection.HTTP_OK:
                    is = c.openDataInputStream();
                    String sub = null;
                    int ch = is.read();
                    StringBuffer sb = new StringBuffer();
                    while (ch != -1) {
                        sb.append((char) ch);
                        ch = is.read();
                    }
                    String s = sb.toString();
                    int start = s.indexOf("<subno>");
                    int end = s.indexOf("</subno>");
                    if (start != -1 && end != -1) {
                        sub = s.substring(start + 7, end);
                        if (sub.length() > 10) {
                            sub = sub.substring(0, 10);
                        }
                        return sub;
                    }
                    throw new IOException("invalid subnum format");
                default:
                    throw new IOException(c.getResponseMessage());
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requires the MIDlet-Version, X-PID and X-Language JAD properties and sends them as request
     * headers; a missing one throws RuntimeException, which showSplash reports as an init error.
     * The result header is preferred, with the whole body as the fallback, and showSplash treats
     * text starting with "http" as an update URL.
     */
    private String checkForUpdate() throws IOException {
        HttpConnection c = null;
        DataInputStream is = null;
        try {
            String result = null;
            String version = midlet.getAppProperty("MIDlet-Version");
            String pid = midlet.getAppProperty("X-PID");
            String locale = midlet.getAppProperty("X-Language");
            if (pid == null || version == null || locale == null) {
                throw new RuntimeException("Req. app prop. not found");
            }
            c = (HttpConnection) Connector.open("http://service.example:80/apc/servlet/CheckUpdate");
            c.setRequestMethod(HttpConnection.GET);
            c.setRequestProperty("X-Version", version);
            c.setRequestProperty("X-PID", pid);
            c.setRequestProperty("X-Language", locale);
            switch (c.getResponseCode()) {
                case HttpConnection.HTTP_OK:
                    result = c.getHeaderField("ZenviLor_Result");
                    if (result == null) {
                        is = c.openDataInputStream();
                        int ch = is.read();
                        StringBuffer sb = new StringBuffer();
                        while (ch != -1) {
                            sb.append((char) ch);
                            ch = is.read();
                        }
                        result = sb.toString();
                    }
                    break;
                default:
                    throw new IOException(c.getResponseMessage());
            }
            return result;
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Valid only once createCommands has loaded the bundle for the chosen locale.
     */
    public String getString(int code) {
        return resources.getString(code);
    }

    private String getAppVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    private String getPid() {
        return midlet.getAppProperty("X-PID");
    }

    /**
     * A saved language index selects one of the bundle's supported locales; -1 or an index outside
     * the list, for example 5 with three locales, falls back to the device's microedition.locale.
     */
    private String getLocale() {
        int index = settings.getInt("language", -1);
        if (index == -1) {
            return System.getProperty("microedition.locale");
        }
        String[] locales = ResourceManager.getSupportedLocales("Messages");
        try {
            return locales[index];
        } catch (IndexOutOfBoundsException ex) {
        }
        return System.getProperty("microedition.locale");
    }

    private HomeScreen createMainList(boolean group) {
        HomeScreen homeScreen = new HomeScreen(group);
        homeScreen.setListener((ActionListener) this);
        return homeScreen;
    }

    /**
     * setupHome runs after a screen has been pushed, so an empty history means this is the root
     * list, which gets Exit; every deeper list gets Back.
     */
    private void setupHome(HomeScreen homeScreen) {
        if (history.size() == 0) {
            homeScreen.addCommand(exitCommand);
        } else {
            homeScreen.addCommand(backCommand);
        }
        homeScreen.updateCommands();
    }

    /**
     * Built once and reused; focus index 1 puts the cursor on the input field rather than the
     * title label.
     */
    private BaseScreen getLoginMenu() {
        if (loginMenu == null) {
            loginMenu = new BaseScreen(getString(79), new Widget[]{getTitleLabel(), getInputField()});
            loginMenu.setFocusIndex(1);
            loginMenu.setListener((ActionListener) this);
            loginMenu.addCommand(exitCommand);
            loginMenu.addCommand(registerCommand);
        }
        return loginMenu;
    }

    private LookupScreen getLookupScreen() {
        if (infoScreen == null) {
            infoScreen = new LookupScreen();
        }
        return infoScreen;
    }

    /**
     * Entry and search forms differ only in their input label and input mode, each with a 50
     * character limit on the second field.
     */
    private FormScreen buildEntryForm(String label) {
        return buildForm(label, getString(116), 3, 50);
    }

    private FormScreen buildSearchForm(String label) {
        return buildForm(label, getString(117), 1, 50);
    }

    /**
     * Builds the two-field share form read by sendCommand: field 0 is the message, field 1 the
     * recipient. String 108 with %1 replaced by the label is used when the two lengths add up to
     * under 200; otherwise the bare label if it is under 200, else null. For example, a 40
     * character template with a 170 character label gives 210, so the bare label is used.
     */
    private FormScreen buildForm(String label, String inputLabel, int inputMode, int maxSize) {
        FormScreen form = uiDisplay.createForm(3);
        EmoticonTextItem field;
        if (getString(108).length() + label.length() < 200) {
            field = new EmoticonTextItem(replaceAll(getString(108), "%1", label));
        } else if (label.length() < 200) {
            field = new EmoticonTextItem(label);
        } else {
            return null;
        }
        field.setMaxSize(200);
        field.setEditable(true);
        field.addCommand(new Command(getString(26), Command.ITEM, 0));
        field.getStyle().setMargin(5, 0);
        field.getStyle().setBorder(2, 0);
        field.getStyle().setPadding(2, 0);
        form.addItem(field);
        field = new EmoticonTextItem();
        field.setInputMode(inputMode);
        field.setMaxSize(maxSize);
        field.setEditable(true);
        field.addCommand(new Command(getString(26), Command.ITEM, 0));
        field.getStyle().setMargin(5, 0);
        field.getStyle().setBorder(2, 0);
        field.getStyle().setPadding(2, 0);
        field.setLabel(inputLabel);
        field.setAlignment(0);
        form.addItem(field);
        form.setListener((ActionListener) this);
        form.addCommand(sendCommand);
        form.addCommand(okCommand);
        return form;
    }

    /**
     * Built once and shared by the login menu and the registration branches in showSplash, which
     * set its text before the register command reads it.
     */
    private EmoticonTextItem getInputField() {
        if (inputField == null) {
            inputField = new EmoticonTextItem();
            inputField.setInputMode(65536);
            inputField.setMaxSize(50);
            inputField.setEditable(true);
            inputField.setLabel(getString(61));
            inputField.addCommand(new Command(getString(26), Command.ITEM, 0));
            inputField.getStyle().setMargin(5, 0);
            inputField.getStyle().setBorder(2, 0);
            inputField.getStyle().setPadding(2, 0);
        }
        return inputField;
    }

    private EmoticonTextItem getTitleLabel() {
        if (titleLabel == null) {
            titleLabel = new EmoticonTextItem();
            titleLabel.getStyle().setMargin(2, 0);
            titleLabel.getStyle().setBorder(2, 0);
            titleLabel.getStyle().setPadding(2, 0);
            titleLabel.setPadding(0);
            titleLabel.setForeground(0xffffff);
            titleLabel.setColors(0x000000, 0xffffff);
            titleLabel.setFont(Font.getFont(uiDisplay.getFontFace(0), uiDisplay.getFontStyle(0), uiDisplay.getFontSize(8)));
        }
        return titleLabel;
    }

    /**
     * Frames are 16 × 16 pixels taken from icon 104, with the timing values 100 and -1; built once
     * on the first progress event.
     */
    private AnimatedImage getLoadingIcon() {
        if (loadingIcon == null) {
            loadingIcon = new AnimatedImage(Icons.get(104), 16, 16);
            loadingIcon.setTiming(100, -1);
        }
        return loadingIcon;
    }

    /**
     * Widget order matters: the Back handler reads item 0 as the update interval and item 1 as the
     * highlight option. The interval selection is restored from rss-update, default index 1, and
     * the menu is kept until applyTheme disposes it.
     */
    private BaseScreen getSettingsMenu(String title) {
        if (settingsMenu == null) {
            EmoticonTextItem item1 = new EmoticonTextItem(getString(14));
            styleLabel(item1);
            item1.addCommand(refreshBoardCommand);
            item1.setListener((ActionListener) this);
            EmoticonTextItem item2 = new EmoticonTextItem(getString(0));
            styleLabel(item2);
            item2.addCommand(editCommand);
            item2.setListener((ActionListener) this);
            ChoiceBox box1 = new ChoiceBox(Choice.EXCLUSIVE, new String[]{
                        getString(118), getString(119), getString(120), getString(121)}, null);
            box1.setLabel(getString(122));
            box1.getStyle().setPadding(0, 0);
            box1.getStyle().setBorder(0, 0);
            box1.getStyle().setMargin(4, 0);
            box1.setSelectedIndex(settings.getInt("rss-update", 1), true);
            ChoiceBox box2 = new ChoiceBox(Choice.MULTIPLE, new String[]{
                        getString(123)}, null);
            box2.getStyle().setPadding(0, 0);
            box2.getStyle().setBorder(0, 0);
            box2.getStyle().setMargin(4, 0);
            box2.setSelectedIndex(0, settings.getBoolean("highlight-articles", true));
            settingsMenu = new BaseScreen(title, new Widget[]{box1, box2, item1, item2});
            settingsMenu.addCommand(backCommand);
            settingsMenu.setListener((ActionListener) this);
            settingsMenu.setFocusIndex(0);
        }
        return settingsMenu;
    }

    /**
     * The username and cache info fields are kept as fields because openFeedItem refills them each
     * time the debug menu opens; Save stores the username field as debug-username.
     */
    private BaseScreen getDebugMenu() {
        if (debugMenu == null) {
            usernameField = new EmoticonTextItem(userService.getAccount().getSubscriber());
            usernameField.setLabel("User name");
            usernameField.setEditable(true);
            usernameField.getStyle().setMargin(2, 0);
            usernameField.getStyle().setPadding(2, 0);
            usernameField.getStyle().setBorder(2, 0);
            usernameField.addCommand(new Command("Edit", Command.ITEM, 0));
            cacheInfoField = new EmoticonTextItem("<Cache info>");
            cacheInfoField.getStyle().setMargin(2, 0);
            cacheInfoField.getStyle().setPadding(2, 0);
            cacheInfoField.getStyle().setBorder(2, 0);
            cacheInfoField.setPadding(0);
            cacheInfoField.setForeground(0xffffff);
            cacheInfoField.setColors(0x000000, 0x000000);
            cacheInfoField.setLabel("Memory:");
            EmoticonTextItem item = new EmoticonTextItem("Reset client");
            styleLabel(item);
            item.addCommand(resetCommand);
            item.setListener((ActionListener) this);
            EmoticonTextItem item2 = new EmoticonTextItem("Toggle memory display");
            styleLabel(item2);
            item2.addCommand(toggleMemoryCommand);
            item2.setListener((ActionListener) this);
            EmoticonTextItem item3 = new EmoticonTextItem("Show service URI");
            styleLabel(item3);
            item3.addCommand(showUriCommand);
            item3.setListener((ActionListener) this);
            debugMenu = new BaseScreen("Debug menu", new Widget[]{
                        cacheInfoField, usernameField, item, item2, item3});
            debugMenu.addCommand(backCommand);
            debugMenu.addCommand(saveCommand);
            debugMenu.setListener((ActionListener) this);
        }
        return debugMenu;
    }

    /**
     * Only String tokens are handled; a failed load shows string 32, and a successful load tagged
     * "theme" applies that URL as the background.
     */
    public void onImageLoaded(Image image, String id, Object token, Exception exception) {
        uiDisplay.stopWaiting();
        if (token instanceof String) {
            if (exception != null || image == null) {
                uiDisplay.showAlert((String) null, getString(32), (Image) null, getString(57), null);
            } else if ("theme".equals((String) token)) {
                applyTheme(id);
            }
        }
    }

    /**
     * Removes every record store, settings and the clean-shutdown mark included, and drops all
     * four service references, so nothing of the current account is written back unless new
     * services are created.
     */
    private void clearAllStores() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception ex) {
            }
        }
        userService = null;
        rssService = null;
        xlexService = null;
        pimService = null;
    }

    /**
     * Replaces each non-overlapping match from left to right. For example, replaceAll("Find %1
     * now", "%1", "cat") copies "Find ", appends "cat", continues after the match and returns
     * "Find cat now"; text without a match comes back unchanged.
     */
    public static String replaceAll(String text, String oldPattern, String newPattern) {
        int i = 0;
        int index = text.indexOf(oldPattern);
        int patLen = oldPattern.length();
        StringBuffer sb = new StringBuffer(text.length());
        while (index != -1) {
            sb.append(text.substring(i, index));
            sb.append(newPattern);
            i = index + patLen;
            index = text.indexOf(oldPattern, i);
        }
        sb.append(text.substring(i));
        return sb.toString();
    }

    public UserService getUserService() {
        return userService;
    }

    public XLexService getXlexService() {
        return xlexService;
    }

    public PimService getPimService() {
        return pimService;
    }

    public RssService getRssService() {
        return rssService;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Gives setting and debug labels a shared look; every label also gets editCommand and this
     * controller as ChoiceListener, while its own command and action listener are added by the
     * caller.
     */
    private void styleLabel(EmoticonTextItem item1) {
        item1.getStyle().setMargin(5, 0);
        item1.getStyle().setPadding(4, 0);
        item1.getStyle().setBorder(2, 0);
        item1.getStyle().setBorder(2);
        item1.setLayout(3);
        item1.setDisplayStyle(2);
        item1.setForeground(0xffffff);
        item1.setPadding(0);
        item1.setColors(0x000000, 0x000000);
        item1.addCommand(editCommand);
        item1.setListener((ChoiceListener) this);
    }

    /**
     * Lets package classes add events, such as the type 3 and 4 results, to the same FIFO that
     * run() handles on the UI thread.
     */
    static void postToSelf(MainController ctrl, UiEvent e) {
        ctrl.enqueue(e);
    }

    /**
     * Static accessors that give package classes the image cache, RSS service and display of a
     * given controller.
     */
    static ImageCache getImageCacheOf(MainController ctrl) {
        return ctrl.imageCache;
    }

    static RssService getRssServiceOf(MainController ctrl) {
        return ctrl.rssService;
    }

    static AppDisplay getDisplayOf(MainController ctrl) {
        return ctrl.uiDisplay;
    }
}
