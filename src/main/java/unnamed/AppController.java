/*
 * Runs the whole life of a J2ME MIDlet. start2 shows a splash screen and builds the UI, commands
 * and services in initUi, restoring each service from its record store. It then fetches the
 * subscriber number and checks for an update, and shows an update page, the registration form or
 * the root feed browser. onCommand routes screen commands by command identity first and then by
 * which dialog ScreenCanvas is showing. Async service results, image loads and posted events go
 * into a synchronized FIFO of Event2 objects that run drains one at a time, while screenHistory
 * with showScreen and goBack handles navigation. shutdown writes the four service records, the
 * settings and the image cache before ending the MIDlet.
 */
package unnamed;

import com.zenvilor.micro.service.ResultCallback;
import com.zenvilor.micro.service.UserService;
import com.zenvilor.micro.service.XLexService;
import com.zenvilor.micro.text.AnimatedImage;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

/**
 * Singleton controller that acts as listener for its own screens' commands, animation slots,
 * service results and the scheduled runs that drain its event queue.
 */
public final class AppController
        implements EventListener, CommandListener2, AnimationListener, ResultCallback, Runnable,
        CommandListener {

    /**
     * Set both by initialize and by the constructor; getInstance throws until it is non-null.
     */
    private static AppController instance;
    /**
     * Static so static helpers such as getAppVersion, getAppPid and fetchUpdateInfo can read
     * application properties without an instance.
     */
    private static LauncherMIDlet midlet;
    private ScreenCanvas screens;
    /**
     * Stack of ItemContainer dialogs to return to: showScreen pushes the dialog being replaced and
     * goBack pops it. Its size also decides whether a feed browser offers exit (empty) or back
     * (non-empty).
     */
    private Stack screenHistory;
    private ResourceManager resources;
    private SettingsStore settings;
    /**
     * Head of a singly linked FIFO of Event2 objects chained through their next field; only
     * touched inside the synchronized enqueueEvent and dequeueEvent.
     */
    private Event2 pendingEvents;
    private NetworkQueue syncManager;
    /**
     * Set by pause so the next start2 only restarts syncManager instead of rebuilding screens and
     * services.
     */
    private boolean paused = false;
    private UserService userService;
    private XLexService xlexService;
    private PimService pimService;
    private ChannelService rssService;
    private ImageCache imageCache;
    private ItemContainer mainMenu;
    private ItemContainer settingsForm;
    private SearchScreen xlexScreen;
    private SmileyTextBox headerLabel;
    private SmileyTextBox inputField;
    private AnimatedImage spinner;
    private Command exitCommand;
    private Command quitCommand;
    Command backCommand;
    private Command okCommand;
    private Command passwordCommand;
    private Command registerCommand;
    Command refreshCommand;
    Command detailsCommand;
    Command openCommand;
    Command deleteCommand;
    Command smsCommand;
    Command shareCommand;
    private Command mailCommand;
    Command selectAllCommand;
    Command unselectAllCommand;
    private Command copyCommand;
    private Command pasteCommand;
    Command addToMenuCommand;
    private Command searchCommand;
    private Command cancelCommand;
    Command markReadCommand;
    Command markUnreadCommand;
    Command moveUpCommand;
    Command moveDownCommand;
    Command editCommand;
    private Command backToListCommand;
    private Command closeCommand;
    private Command newThreadCommand;
    private Command switchServerCommand;
    private Command confirmCommand;
    private Command saveCommand;
    private Command openBrowserCommand;
    private Command saveDebugCommand;
    private Command resetCommand;
    private Command toggleMemoryCommand;
    private Command showUriCommand;
    /**
     * While true, exitCommand destroys the MIDlet at once. A completed start sets it false so exit
     * first asks for confirmation, and registration or profile failures set it back to true.
     */
    private boolean canGoBack = true;
    /**
     * Makes the popup with text 20 appear once after the first successful profile load; it is set
     * again whenever registration starts.
     */
    private boolean firstLoad = true;
    private ItemContainer debugMenu;
    private SmileyTextBox debugUsername;
    private SmileyTextBox cacheInfoLabel;
    /**
     * Holds the detail text captured by pasteCommand in the feed browser; package visible so other
     * screens can read it.
     */
    String clipboard;

    // Initialization

    public static void initialize(LauncherMIDlet midlet) {
        // A second call keeps the first instance, so a midlet passed later is ignored.
        if (AppController.instance == null) {
            AppController.instance = new AppController(midlet);
        }
    }

    public static AppController getInstance() {
        if (AppController.instance == null) {
            throw new RuntimeException("MCool2 not initialized");
        }
        return AppController.instance;
    }

    /**
     * Private so instances come only from initialize; the midlet is stored statically for the
     * static helpers.
     */
    private AppController(LauncherMIDlet midlet) {
        AppController.midlet = midlet;
        AppController.instance = this;
    }

    // Application control

    public final void start2() {

        // Resume from paused state

        if (this.paused) {
            // Resuming after pause: the UI and services already exist, so only the network queue
            // is restarted before the shared tail below.
            this.syncManager.start();
        } else {

            long beginMillis = System.currentTimeMillis();

            try {

                // Show splash screen

                SplashScreen splashScreen = new SplashScreen(
                        "Version: " + getAppVersion(), "PID: " + getAppPid());
                // Progress goes 10, 30, 50, 80 and 100 as initialization, number lookup, update
                // check and screen setup complete.
                splashScreen.setProgress(10);
                Display.getDisplay(midlet).setCurrent(splashScreen);

                // initUi creates the screens, settings, commands and services; every later step in
                // this method relies on those fields.
                try {

                    // Data access components
                    initUi();
                } catch (RecordStoreFullException e) {

                    // Storage is full: erase all stores and try again

                    try {
                        // A full record store makes the first attempt fail, so every store of the
                        // suite is deleted, losing saved services and settings, and initUi runs
                        // once more. A second failure is thrown out of this catch block to the
                        // outer handlers.
                        String[] stores = RecordStore.listRecordStores();
                        for (int i = 0; i < stores.length; ++i) {
                            try {
                                RecordStore.deleteRecordStore(stores[i]);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    initUi();
                } catch (Throwable t) {
                    t.printStackTrace();
                    // Any other failure is rewrapped as a plain Exception carrying the class name
                    // and message, which the outer Throwable handler turns into an alert.
                    throw new Exception(t.getClass().getName() + " " + t.getMessage());
                }
                splashScreen.setProgress(30);

                // Detect user number

                String mobileNumber = fetchSubscriberNumber();
                splashScreen.setProgress(50);

                // Check for updates

                String updateUrl = fetchUpdateInfo();
                splashScreen.setProgress(80);

                // After a 200 reply fetchUpdateInfo never returns null, so startsWith is safe
                // here. Any reply that starts with http is treated as a link to a newer version,
                // and startup stops at the update page.
                if (updateUrl.startsWith("http")) {

                    // Display new version page

                    ItemContainer updateDialog = new ItemContainer("");
                    // An empty container becomes the base dialog beneath the page. The URL is
                    // stored as the page's user data, where the openBrowserCommand handler reads
                    // it.
                    this.screens.showDialog(updateDialog);
                    ItemPanel page =
                            this.screens.openPage(null, getText(142), null, openBrowserCommand,
                                    exitCommand);
                    page.setCommandListener2(this);
                    page.setUserData(updateUrl);
                    return;
                } else {

                    // Prepare subscription

                    this.syncManager.start();
                    // A stored non-blank user id means this device registered before.
                    if (userService.getSettings().getUserId() != null
                            && userService.getSettings().getUserId().trim().length() != 0) {
                        // A stored subscriber number that differs from the one just fetched takes
                        // the re-registration branch; an equal one loads the saved state.
                        if (!userService.getSettings().getSubscriberNumber().equals(mobileNumber)) {

                            // Subscriber number changed: register again

                            this.firstLoad = true;
                            // checkUser runs before the stored state is reset. The user service
                            // and RSS data are then cleared and the new number saved, and the
                            // register handler is invoked directly with a fixed string in the
                            // input field, as if the user had pressed register.
                            userService.checkUser(mobileNumber);
                            splashScreen.setProgress(100);
                            // A short pause keeps the full progress bar visible before the next
                            // screen replaces the splash.
                            Thread.sleep(400);
                            userService.reset();
                            userService.getSettings().setSubscriberNumber(mobileNumber);
                            rssService.clear();
                            this.getInputField().setText("O2Zyb209NjE3NDc2NTM0O3VpZD02");
                            this.onCommand(registerCommand, getMainMenu());
                        } else {

                            // Load client state

                            FeedBrowserScreen browser = newBrowser(true);
                            browser.setFolder(userService.getProfile());
                            splashScreen.setProgress(100);
                            Thread.sleep(400);
                            this.screens.showDialog(browser);
                            // The history stack is still empty here, so refreshCommands gives the
                            // browser exitCommand.
                            this.refreshCommands(browser);

                            // Show popup
                            if (firstLoad) {
                                this.screens.addPage(null, getText(20),
                                        null, getText(57), null);
                                firstLoad = false;
                            }
                        }
                    } else {

                        // Show main menu

                        this.firstLoad = true;
                        userService.getSettings().setSubscriberNumber(mobileNumber);
                        userService.checkCurrentUser();
                        splashScreen.setProgress(100);
                        Thread.sleep(400);
                        this.getInputField().setText("O2Zyb209NjE3NDc2NTM0O3VpZD02");
                        this.onCommand(registerCommand, getMainMenu());
                    }
                    // From here on exitCommand asks for confirmation instead of quitting at once.
                    this.canGoBack = false;
                }
            } catch (ServerException e) {
                // Server, protocol and I/O failures show error text 33 with only an exit command.
                // These branches do not return, so they continue to the shared tail after the try.
                e.printStackTrace();
                this.screens.showDialog(new ItemContainer(""));
                this.screens.openPage(null, getText(33), null, null, exitCommand)
                        .setCommandListener2(this);
            } catch (ProtocolException2 e) {
                e.printStackTrace();
                this.screens.showDialog(new ItemContainer(""));
                this.screens.openPage(null, getText(33), null, null, exitCommand)
                        .setCommandListener2(this);
            } catch (SecurityException e) {
                // SecurityException, which MIDP throws for instance when a network permission is
                // refused, shows text 101 instead of 33.
                e.printStackTrace();
                this.screens.showDialog(new ItemContainer(""));
                this.screens.openPage(null, getText(101), null, null, exitCommand)
                        .setCommandListener2(this);
            } catch (IOException e) {
                e.printStackTrace();
                this.screens.showDialog(new ItemContainer(""));
                this.screens.openPage(null, getText(33), null, null, exitCommand)
                        .setCommandListener2(this);
            } catch (Throwable t) {
                // Anything else, including failures before screens exists, bypasses the custom UI
                // and shows a modal LCDUI alert. Its Exit command reaches commandAction, and the
                // early return skips the shared tail.
                t.printStackTrace();
                String message =
                        "Failed to initialize.\n" + t.getClass().getName() + "\n" + t.getMessage();
                Alert alert = new Alert("Init Error", message, null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                alert.setCommandListener(this);
                alert.addCommand(new Command("Exit", Command.EXIT, 0));
                Display.getDisplay(midlet).setCurrent(alert);
                return;
            }
        }

        // Shared tail for resume and normal start: registers a fixed MIDlet class name with
        // userService, clears paused and asks the canvas to repaint.
        this.userService.addKnownUser("xmsn.MsnMIDlet");
        this.paused = false;
        this.screens.requestRedraw();
    }

    public final void pause() {
        // Only network activity stops; screens and services stay in memory so start2 can resume
        // cheaply.
        this.paused = true;
        this.syncManager.stop();
    }

    public final void shutdown() {
        // The order is exit message, service records, settings, image cache, network stop, and
        // then resource release and notifyDestroyed. Each group has its own try so one failure
        // does not stop the others, but inside the record group a failing write skips the writes
        // after it.
        this.paused = false;

        // Show exit message
        try {
            this.screens.showAfterDelay("Quiting, please wait...");
        } catch (Exception ignored) {
        }

        // Save RMS data
        try {
            // writeRecord opens without creating and overwrites record 1, so it relies on
            // readRecord having created each store and its first record during initUi.
            AppController.writeRecord("user", userService);
            AppController.writeRecord("xlex", xlexService);
            AppController.writeRecord("rss", rssService);
            AppController.writeRecord("pim", pimService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.settings.save(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // imageCache stays null if initUi failed before creating it.
        if (this.imageCache != null) {
            try {
                this.imageCache.flush();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.syncManager.stop();
        try {
            // Cancelled before destroy because the canvas that shows the delayed message is torn
            // down next.
            this.screens.cancelDelayed();
        } catch (Exception ignored) {
        }

        // Release resources
        IconLoader.release();
        this.screens.destroy();
        this.resources = null;

        // Signal system-wide application exit
        AppController.midlet.notifyDestroyed();
    }

    // Utility functions

    private static void runCallback(Component component) {
        // Calls reset on a cached screen before applyTheme drops it; a null component, not yet
        // built, is skipped.
        if (component != null) {
            component.reset();
        }
    }

    // Initialization

    private void initUi() throws RecordStoreException, IOException {
        // The order matters: screens come first so the badge can show, settings come before
        // resources because getLocale reads the language setting, resources come before commands
        // because every label comes from getText, and serializer registration comes before the
        // readRecord calls.
        IconLoader.init();
        this.screens = ScreenCanvas.create(AppController.midlet);
        ScreenCanvas.animationsEnabled = true;
        this.screens.setTitleImage(IconLoader.getIcon(109));
        this.screens.setInputListener(this);
        this.screens.showBadge(IconLoader.getIcon(102), 72, 72, 150);
        this.screenHistory = new Stack();

        // Clean up old stores
        try {
            // Stores left over without the settings store are treated as stale. For example,
            // stores named user and rss with no mcool2-settings are all deleted before new ones
            // are made; if the settings store exists, nothing is deleted.
            String[] stores = RecordStore.listRecordStores();
            boolean foundSettings = false;
            if (stores != null) {

                // See if settings record store exists
                for (int i = 0; i < stores.length; ++i) {
                    if ("mcool2-settings".equals(stores[i])) {
                        foundSettings = true;
                        break;
                    }
                }

                // If settings store does not exist, erase all old stores
                if (!foundSettings) {
                    for (int i = 0; i < stores.length; ++i) {
                        try {
                            RecordStore.deleteRecordStore(stores[i]);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create settings record store
        try {
            // A settings store that cannot be read is deleted, so the second getInstance call
            // starts from an empty store; a second failure propagates to start2.
            this.settings = SettingsStore.getInstance(AppController.midlet, "mcool2-settings");
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("mcool2-settings");
            } catch (Exception ignored) {
            }
            this.settings = SettingsStore.getInstance(AppController.midlet, "mcool2-settings");
        }

        // Load localized messages
        this.resources =
                ResourceManager.getManager("Messages", this.getLocale());
        // getText depends on resources, so nothing earlier in initUi may call it. The four
        // numbered labels and the emoticon label go to the canvas.
        this.screens.setLabels(this.getText(9), this.getText(57),
                this.getText(49), this.getText(73),
                "Insert emoticon");
        // Several commands share a label and differ only by type or identity. For example
        // exitCommand and quitCommand both use text 29, and okCommand, cancelCommand, closeCommand
        // and confirmCommand all use text 9, so onCommand tells them apart by reference, never by
        // label.
        this.exitCommand = new Command(this.getText(29), Command.EXIT, 0);
        this.quitCommand = new Command(this.getText(29), Command.OK, 0);
        this.backCommand = new Command(this.getText(4), Command.BACK, 0);
        this.okCommand = new Command(this.getText(9), Command.CANCEL, 0);
        this.passwordCommand =
                new Command(this.getText(74), this.getText(75),
                        Command.SCREEN, 0);
        this.registerCommand = new Command(this.getText(79), Command.SCREEN, 0);
        this.refreshCommand = new Command(this.getText(67), Command.SCREEN, 0);
        this.detailsCommand = new Command(this.getText(40), Command.SCREEN, 0);
        this.openCommand = new Command(this.getText(65), Command.SCREEN, 0);
        this.deleteCommand = new Command(this.getText(77), Command.SCREEN, 0);
        this.smsCommand = new Command(this.getText(115), Command.SCREEN, 0);
        this.shareCommand = new Command(this.getText(114), Command.SCREEN, 0);
        this.mailCommand =
                new Command(this.getText(74), Command.SCREEN, 0);
        this.selectAllCommand = new Command(this.getText(127), Command.SCREEN, 0);
        this.pasteCommand = new Command(this.getText(128), Command.SCREEN, 0);
        this.copyCommand = new Command(this.getText(129), Command.SCREEN, 0);
        this.addToMenuCommand = new Command(this.getText(130), Command.SCREEN, 0);
        this.unselectAllCommand = new Command(this.getText(46), Command.SCREEN, 0);
        this.cancelCommand = new Command(this.getText(9), Command.CANCEL, 0);
        this.searchCommand = new Command(this.getText(45), Command.SCREEN, 0);
        this.markReadCommand = new Command(this.getText(80), Command.SCREEN, 0);
        this.markUnreadCommand = new Command(this.getText(41), Command.SCREEN, 0);
        this.moveUpCommand = new Command(this.getText(47), Command.SCREEN, 0);
        this.moveDownCommand = new Command(this.getText(48), Command.SCREEN, 0);
        this.editCommand = new Command(this.getText(73), Command.SCREEN, 0);
        this.backToListCommand = new Command(this.getText(29), Command.OK, 0);
        this.closeCommand = new Command(this.getText(9), Command.CANCEL, 0);
        new Command(this.getText(72), Command.OK, 0);
        this.newThreadCommand = new Command(this.getText(13), Command.SCREEN, 0);
        this.switchServerCommand = new Command(this.getText(19), Command.OK, 0);
        this.confirmCommand = new Command(this.getText(9), Command.CANCEL, 0);
        this.saveCommand = new Command(this.getText(73), Command.ITEM, 0);
        this.openBrowserCommand = new Command(this.getText(57), Command.OK, 0);
        this.saveDebugCommand = new Command("Save", Command.OK, 0);
        this.resetCommand = new Command("Reset", Command.SCREEN, 0);
        this.toggleMemoryCommand = new Command("Debug Mem.", Command.SCREEN, 0);
        this.showUriCommand = new Command("Show", Command.SCREEN, 0);

        // Register types for data serialization
        ObjectSerializer.register(new UserService());
        ObjectSerializer.register(new PimService());
        ObjectSerializer.register(new XLexService());
        ObjectSerializer.register(new ChannelService());
        ObjectSerializer.register(new RssChannel());
        ObjectSerializer.register(new RssItem());
        ObjectSerializer.register(new RssTextInput());
        ObjectSerializer.register(new RssEnclosure());
        ObjectSerializer.register(new OpmlDocument());
        ObjectSerializer.register(new Outline());

        // Create services
        try {
            // Each service is read from its own store. An unreadable store is deleted and read
            // again, which recreates it with an empty first record so writeRecord can use it at
            // shutdown; the null field is then filled with a fresh service below.
            this.userService = (UserService) AppController.readRecord("user");
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("user");
            } catch (Exception ignored) {
            }
            AppController.readRecord("user");
        }
        // Reached for a new empty store, a failed read, or a record with no data.
        if (this.userService == null) {
            this.userService = new UserService("http://rpc.example/service/xmlrpc");
        }
        // PID and version are taken from the application properties on every start, so a restored
        // service reports the running build.
        this.userService.getSettings().setPid(AppController.getAppPid());
        this.userService.getSettings().setVersion(AppController.getAppVersion());
        try {
            this.pimService = (PimService) AppController.readRecord("pim");
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("pim");
            } catch (Exception ignored) {
            }
            AppController.readRecord("pim");
        }
        if (this.pimService == null) {
            this.pimService = new PimService("http://rpc.example/service/xmlrpc");
        }
        this.pimService.getSettings().setPid(AppController.getAppPid());
        this.pimService.getSettings().setVersion(AppController.getAppVersion());
        try {
            this.rssService = (ChannelService) AppController.readRecord("rss");
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("rss");
            } catch (Exception ignored) {
            }
            AppController.readRecord("rss");
        }
        if (this.rssService == null) {
            // The numeric arguments are 102,400 (100 × 1024) and fourteen days in milliseconds, 14
            // × 86,400,000 = 1,209,600,000.
            this.rssService =
                    new ChannelService("http://rpc.example/service/xmlrpc",
                            100L * 1024L, 14 * 1000L * 60L * 60L * 24L);
        }
        this.rssService.getSettings().setPid(AppController.getAppPid());
        this.rssService.getSettings().setVersion(AppController.getAppVersion());
        try {
            this.xlexService = (XLexService) AppController.readRecord("xlex");
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("xlex");
            } catch (Exception ignored) {
            }
            AppController.readRecord("xlex");
        }
        if (this.xlexService == null) {
            this.xlexService = new XLexService("http://rpc.example/service/xmlrpc");
        }
        this.xlexService.getSettings().setPid(AppController.getAppPid());
        this.xlexService.getSettings().setVersion(AppController.getAppVersion());
        try {
            // Same pattern as the RSS service, with 204,800 (200 × 1024) and seven days,
            // 604,800,000 ms. A failure deletes the store and retries once.
            this.imageCache = new ImageCache("imageCache", 200L * 1024L, 7 * 1000L * 60L * 60L * 24L);
        } catch (Exception e) {

            // Throw away the unreadable record store
            try {
                RecordStore.deleteRecordStore("imageCache");
            } catch (Exception ignored) {
            }
            this.imageCache = new ImageCache("imageCache", 200L * 1024L, 7 * 1000L * 60L * 60L * 24L);
        }

        // Create synchronization manager
        this.syncManager = NetworkQueue.getInstance(this);

        // Apply user theme
        applyTheme(this.settings.getString("theme", ""));

    }

    // Record management

    private static Object readRecord(String name) throws RecordStoreException, IOException {
        RecordStore recordStore = null;
        DataInputStream inputStream = null;
        try {
            // Opens the named store, creating it if needed. An empty store gets one zero-length
            // record, which becomes record id 1, and null is returned; this makes sure writeRecord
            // can later overwrite record 1.
            recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(null, 0, 0);
                return null;
            }
            // Only record 1 is ever used. MIDP returns null for a record with no data, which reads
            // as "nothing saved".
            byte[] data = recordStore.getRecord(1);
            if (data == null) {
                return null;
            }
            inputStream = new DataInputStream(new ByteArrayInputStream(data));
            return ObjectSerializer.readObject(inputStream);
        } finally {

            // Close resources
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
            // Both are closed even after a failure, and close errors are swallowed so they never
            // replace the result or the real exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Serializes o into memory first, so a serialization failure leaves the stored record
     * untouched. Only then does it open the existing store without creating it and replace record
     * 1; a missing store makes openRecordStore throw to the caller.
     */
    private static void writeRecord(String name, Storable o) throws RecordStoreException, IOException {
        RecordStore recordStore = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            ObjectSerializer.writeObject(output, o);
            byte[] data = buffer.toByteArray();
            recordStore = RecordStore.openRecordStore(name, false);
            recordStore.setRecord(1, data, 0, data.length);
        } finally {

            // Close resources
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
            try {
                output.close();
            } catch (Exception ignored) {
            }
        }
    }

    // Basic midlet events

    public final void commandAction(Command command, Displayable displayable) {
        // Reached from the init-error alert. Only EXIT-type commands act, and if destroyApp
        // throws, notifyDestroyed still ends the MIDlet.
        if (command.getCommandType() == Command.EXIT) {
            try {
                AppController.midlet.destroyApp(true);
            } catch (Exception e) {
                AppController.midlet.notifyDestroyed();
            }
        }
    }

    // Basic screen events

    public final void onCommand(Command command, Component source) {
        // Global commands are matched by identity first, and anything unmatched falls to the last
        // branch, which dispatches by the dialog now on screen. exitCommand quits at once while
        // canGoBack is true; otherwise it shows a confirmation page offering quitCommand and
        // okCommand.
        if (command == this.exitCommand) {
            if (this.canGoBack) {
                AppController.midlet.destroyApp(true);
                return;
            }
            this.screens.openPage(null, this.getText(98), null, this.quitCommand,
                    this.okCommand).setCommandListener2(this);
        } else if (command == this.quitCommand) {
            if ((this.screens.getDialog() != null && this.screens.getDialog() == this.mainMenu)) {
                this.userService = null;
            }
            AppController.midlet.destroyApp(true);
        } else if (command == this.backCommand) {
            // Leaving the settings form applies its two controls before navigating back. Item 0 is
            // the update interval list and item 1 the highlight checkbox, matching the order built
            // in openItem.
            if (source == this.settingsForm) {
                Choice interval = (Choice) this.settingsForm.getItem(0);
                // Index 0 sets expiry to -1, index 1 to one day (86,400,000 ms), index 2 to one
                // hour (3,600,000 ms) and index 3 to thirty minutes (1,800,000 ms). The index is
                // also saved as rss-update so the form reopens with the same choice.
                switch (interval.getSelectedIndex()) {
                    case 0:
                        this.rssService.setExpiry(-1);
                        break;
                    case 1:
                        this.rssService.setExpiry(1000 * 60 * 60 * 24);
                        break;
                    case 2:
                        this.rssService.setExpiry(1000 * 60 * 60);
                        break;
                    case 3:
                        this.rssService.setExpiry(1000 * 60 * 30);
                        break;
                }
                this.settings.putInt("rss-update", interval.getSelectedIndex());
                Choice highlight = (Choice) this.settingsForm.getItem(1);
                // Saved as highlight-articles and read back by isHighlightArticles, with true as
                // the default.
                this.settings.putBoolean("highlight-articles", highlight.isSelected(0));
            }
            this.goBack();
        } else if (command == this.openBrowserCommand) {
            try {
                // The update URL was stored as the page's user data in start2. After handing it to
                // the platform the app shuts down; if the platform cannot handle it, error text 32
                // is shown and the app stays open.
                String url = (String) source.getUserData();
                AppController.midlet.platformRequest(url);
                this.shutdown();
            } catch (ConnectionNotFoundException e) {
                this.screens.openPage(null, this.getText(32), null,
                        null, this.exitCommand).setCommandListener2(this);
            }
        } else if (command == this.passwordCommand) {
            // No callback or context is given, so no result event follows; only the page with text
            // 102 is shown.
            this.userService.invokeAsync("requestPassword", null, null, null);
            this.screens.addPage(null, this.getText(102),
                    null, this.getText(57), null);
        } else if (command == this.closeCommand) {
            try {
                AppController.midlet.platformRequest("");
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if (command == this.backToListCommand) {
            AppController.midlet.destroyApp(true);
        } else if (command == this.switchServerCommand) {
            // Replaces userService with a fresh instance whose subscriber number is the source's
            // user data, and stamps it with the current PID and version.
            String serverUri = (String) source.getUserData();
            this.userService =
                    new UserService("http://rpc.example/service/xmlrpc");
            this.userService.getSettings().setSubscriberNumber(serverUri);
            this.userService.getSettings().setPid(AppController.getAppPid());
            this.userService.getSettings().setVersion(AppController.getAppVersion());
        } else if (command == this.confirmCommand) {
            AppController.midlet.destroyApp(true);
        } else if (command == this.registerCommand) {
            // Reads the number typed into the shared input field, shows text 68 while waiting, and
            // passes registerCommand as user data so run can recognise the registration result.
            String number = this.getInputField().getText2();
            this.screens.showAfterDelay(this.getText(68));
            this.userService.invokeAsync("registerUser", new Object[]{number}, this,
                    this.registerCommand);
        } else {
            // Context-dependent commands: their meaning depends on whether the current dialog is a
            // feed browser, a subscription list, the settings form or the debug menu; with no
            // dialog nothing happens.
            ItemContainer dialog = this.screens.getDialog();
            if (dialog != null) {
                if (dialog instanceof FeedBrowserScreen) {
                    FeedBrowserScreen browser = (FeedBrowserScreen) dialog;
                    // item is the browser's selected entry and subIndex the entry selected inside
                    // it, -1 when none; both are read once for every branch below.
                    RssItem item = browser.getSelectedItem2();
                    int subIndex = browser.getSubSelectedIndex();
                    // openCommand from a detail page, which is an ItemPanel, opens a link. That is
                    // a non-group item's own link, the group's link when options or detail are
                    // shown, or else the selected child's link; with no child selected nothing
                    // happens.
                    if (source instanceof ItemPanel && command == this.openCommand) {
                        if (!"group".equals(item.getType())) {
                            this.openPlatformUrl(item.getLink(), null);
                            return;
                        }
                        if (browser.isOptionsShown() || browser.isDetailShown()) {
                            this.openPlatformUrl(item.getLink(), null);
                        } else if (subIndex != -1) {
                            this.openPlatformUrl(item.getSubChannel().getItem(subIndex).getLink(), null);
                        }
                    } else if (command == this.editCommand || command == this.openCommand
                            || command == this.markReadCommand || command == this.markUnreadCommand) {
                        // openCommand from the browser itself, and the edit, mark-read and
                        // mark-unread commands, all open the item through openItem.
                        this.openItem(subIndex, item);
                    } else if (command == this.unselectAllCommand) {
                        // Enters a text-entry mode on the detail area with search and cancel as
                        // its commands. cancelCommand leaves either mode and restores the normal
                        // command set.
                        browser.activateDetail(true);
                        browser.clearCommands();
                        browser.setDefaultCommand(this.searchCommand);
                        browser.setDefaultCommand(this.cancelCommand);
                    } else if (command == this.selectAllCommand) {
                        // Selection mode: copyCommand swaps in pasteCommand, and paste stores the
                        // detail text in clipboard and leaves the mode, so the full sequence is
                        // selectAll, copy, paste.
                        browser.activateItem(true);
                        browser.clearCommands();
                        browser.setDefaultCommand(this.copyCommand);
                        browser.setDefaultCommand(this.cancelCommand);
                    } else if (command == this.cancelCommand) {
                        browser.activateDetail(false);
                        this.refreshCommands(browser);
                        this.screens.layoutAll();
                    } else if (command == this.copyCommand) {
                        browser.updateScroll();
                        browser.setDefaultCommand(this.pasteCommand);
                        browser.setDefaultCommand(this.cancelCommand);
                    } else if (command == this.pasteCommand) {
                        this.clipboard = browser.getDetailText();
                        System.out.println("Copied:\"" + clipboard + "\"");
                        browser.activateItem(false);
                        this.refreshCommands(browser);
                    } else if (command == this.searchCommand) {
                        // The term is read before the detail mode is left. A null or empty term
                        // does nothing; otherwise text 103 with %1 replaced by the term is shown.
                        // A styled DictionaryScreen is passed as user data to xlexService.lookup,
                        // so run can fill and show it when the result arrives.
                        String term = browser.getDetailText();
                        browser.activateDetail(false);
                        this.refreshCommands(browser);

                        if (term != null && term.length() != 0) {
                            this.screens.showAfterDelay(AppController.replaceAll(this.getText(103), "%1", term));

                            DictionaryScreen previews = new DictionaryScreen();
                            previews.setFont2(Font.getFont(ScreenCanvas.toFontFace(0),
                                    ScreenCanvas.toFontStyle(0),
                                    ScreenCanvas.toFontSize(8)));
                            previews.getLayout().setMarginA(2, 0);
                            previews.getLayout().setMarginC(2, 0);
                            previews.setBackground(0xFFFFFF);
                            previews.setSize(0, 0xFF0000);
                            this.xlexService.lookup(term, "en", "zh-TW", false, false, this, previews, true);
                        }
                    } else if (command == this.detailsCommand) {
                        RssItem selection;
                        // For a group with a selected child, details describe the child unless the
                        // options are shown. Feed, midlet and theme items get no open command on
                        // the details page; other types get openCommand, which comes back here
                        // with the ItemPanel as source.
                        if ("group".equals(item.getType()) && subIndex != -1
                                && !browser.isOptionsShown()) {
                            selection = item.getSubChannel().getItem(subIndex);
                        } else {
                            selection = item;
                        }
                        Command loadCommand;
                        if ("feed".equals(selection.getType())) {
                            loadCommand = null;
                        } else if ("midlet".equals(selection.getType())) {
                            loadCommand = null;
                        } else if ("theme".equals(selection.getType())) {
                            loadCommand = null;
                        } else {
                            loadCommand = this.openCommand;
                        }
                        ItemPanel page =
                                this.screens.openPage(null, selection.getDescription(), null,
                                        loadCommand, this.okCommand);
                        page.setCommandListener2(this);
                    } else if (command == this.refreshCommand) {
                        // Only feed items refresh, and the result returns to run with the item as
                        // context.
                        if ("feed".equals(item.getType())) {
                            this.screens.showAfterDelay(this.getText(34));
                            this.rssService.requestChannel(item.getLink(), true, this, item);
                        }
                    } else if (command == this.shareCommand) {
                        // buildSubmitForm returns null when the link does not fit its
                        // 200-character field, and error text 32 is shown then. Otherwise the form
                        // records which command built it as user data, which mailCommand reads
                        // back.
                        ItemPanel shareForm =
                                this.buildSubmitForm(item.getLink(), this.getText(116),
                                        3, 50);
                        if (shareForm == null) {
                            this.screens.addPage(null, this.getText(32),
                                    null, this.getText(57), null);
                        } else {
                            shareForm.setUserData(this.shareCommand);
                            this.screens.addPage(shareForm);
                        }
                    } else if (command == this.smsCommand) {
                        ItemPanel smsForm =
                                this.buildSubmitForm(item.getLink(), this.getText(117),
                                        1, 50);
                        if (smsForm == null) {
                            this.screens.addPage(null, this.getText(32),
                                    null, this.getText(57), null);
                        } else {
                            smsForm.setUserData(this.smsCommand);
                            this.screens.addPage(smsForm);
                        }
                    } else if (command == this.mailCommand) {
                        // The form's user data tells which action built it and is cleared
                        // afterwards. Item 0 is the message field and item 1 the recipient, in
                        // buildSubmitForm's order.
                        Command actionCommand = (Command) source.getUserData();
                        source.setUserData(null);
                        String message =
                                ((SmileyTextBox) ((ItemPanel) source).getItem(0)).getText2();
                        String address =
                                ((SmileyTextBox) ((ItemPanel) source).getItem(1)).getText2();
                        // A form built by smsCommand is sent as a mailto URL, with the item title
                        // and message passed through TextCodec.encode after
                        // TextCodec.setEnabled(false). A form built by shareCommand goes to an
                        // SmsSender on a new thread with the SMS-Port application property.
                        if (actionCommand == this.smsCommand) {
                            TextCodec.setEnabled(false);
                            String subject = TextCodec.encode(item.getTitle());
                            String body = TextCodec.encode(message);
                            this.openPlatformUrl(
                                    "mailto:" + address + "?subject=" + subject + "&body=" + body,
                                    null);

                        } else if (actionCommand == this.shareCommand) {
                            String port = AppController.midlet.getAppProperty("SMS-Port");
                            this.screens.showAfterDelay(this.getText(113));
                            new Thread(new SmsSender(this, address, port, message)).start();
                        }
                    } else if (command == this.moveUpCommand || command == this.moveDownCommand) {
                        // For a feed, the entry at subIndex in its cached channel is passed to
                        // store, with true meaning move down, and nothing happens if the channel
                        // is not cached. Other items are passed themselves, and the selection is
                        // reset.
                        if ("feed".equals(item.getType())) {
                            RssChannel channel =
                                    this.rssService.getCached(item.getLink());
                            if (channel != null) {
                                this.rssService.store(channel.getItem(subIndex),
                                        command == this.moveDownCommand);
                                this.screens.requestRedraw();
                                browser.updateCommands();
                            }
                            return;
                        }
                        this.rssService.store(item, command == this.moveDownCommand);
                        browser.resetSelection();
                    }
                } else if (dialog instanceof ScreenList) {
                    // Any command on the subscription list ends it. If the subscriptions changed,
                    // the history is cleared, a fresh root browser is shown and
                    // setServiceSubscription is called with that browser as context, so run loads
                    // the returned channel into it; otherwise it is a plain goBack.
                    if (this.userService.hasSubscriptionChanged()) {
                        this.screens.showAfterDelay(this.getText(89));
                        this.screenHistory.removeAllElements();
                        FeedBrowserScreen browser = this.newBrowser(true);
                        this.screens.showDialogWithTransition(browser, 16);
                        this.refreshCommands(browser);
                        this.userService.invokeAsync("setServiceSubscription", null, this,
                                browser);
                    } else {
                        this.goBack();
                    }
                } else if (dialog == this.settingsForm) {
                    if (command == this.newThreadCommand) {
                        // The cleanup runs on its own thread with this controller passed in, while
                        // an empty delayed message is shown on the canvas.
                        this.screens.showAfterDelay("");
                        Thread cleaner = new Thread(new CleanupTask(this));
                        cleaner.start();
                    } else if (command == this.saveCommand) {
                        // Builds an about page with the title icon and the version and PID from
                        // the application properties; its only command closes it.
                        ItemPanel page = this.screens.newPage(3);

                        // About page
                        AnimatedImage menuItem = new AnimatedImage(IconLoader.getIcon(109));
                        menuItem.setIndex(3);
                        menuItem.getLayout().setMarginA(4, 0);
                        menuItem.getLayout().setMarginB(1, 0);
                        menuItem.getLayout().setMarginC(4, 0);
                        menuItem.disable(false);
                        menuItem.setBackground(ScreenCanvas.colorAt(0));
                        menuItem.setSize(0, 0);
                        SmileyTextBox versionLabel =
                                new SmileyTextBox("Version: " + AppController.getAppVersion());
                        versionLabel.setDisplayStyle(2);
                        versionLabel.setIndex(3);
                        versionLabel.getLayout().setMarginA(2, 0);
                        versionLabel.disable(false);
                        SmileyTextBox pidLabel =
                                new SmileyTextBox("PID: " + AppController.getAppPid());
                        pidLabel.setDisplayStyle(2);
                        pidLabel.setIndex(3);
                        pidLabel.getLayout().setMarginA(2, 0);
                        pidLabel.disable(false);
                        page.addItem(menuItem);
                        page.addItem(versionLabel);
                        page.addItem(pidLabel);
                        page.setDefaultCommand(new Command(this.getText(57), Command.OK, 0));
                        this.screens.addPage(page);
                    }
                } else if (dialog == this.debugMenu) {
                    if (command == this.saveDebugCommand) {
                        // The saved value replaces the network lookup in fetchSubscriberNumber on
                        // the next start.
                        this.settings.putString("debug-username", debugUsername.getText2());
                        this.goBack();
                    } else if (command == this.resetCommand) {
                        // Deletes every record store and nulls the services, then destroys the
                        // MIDlet.
                        this.clearAllStores();
                        AppController.midlet.destroyApp(true);
                    } else if (command == this.toggleMemoryCommand) {
                        this.screens.toggleDebug();
                    } else if (command == this.showUriCommand) {
                        this.screens.addPage(null,
                                "XLive: http://rpc.example/service/xmlrpc\n"
                                        + "RSS: http://rpc.example/service/xmlrpc\n"
                                        + "XLex: http://rpc.example/service/xmlrpc\n"
                                        + "PIM: http://rpc.example/service/xmlrpc",
                                null, "OK", null);
                    }
                }
            }
        }
    }

    public final boolean isHighlightArticles() {
        // Defaults to true when the setting was never saved.
        return this.settings.getBoolean("highlight-articles", true);
    }

    private void openItem(int subIndex, RssItem item) {
        // Opens an item by its type string, with branches for group, feed, midlet, theme,
        // subscriptions, settings, pim, xlex and debug. Any other type, and a group without a sub
        // channel, is handed to the platform as a URL.
        if ("group".equals(item.getType())) {
            RssChannel subChannel = item.getSubChannel();
            if (subChannel != null) {
                // A selected child that is neither a group nor a feed is opened directly by
                // recursion; for example, a theme inside a group reaches the theme branch.
                // Otherwise the group's channel is browsed, with the child preselected when there
                // is one.
                RssItem selection = subIndex == -1 ? null : subChannel.getItems()[subIndex];
                if (selection != null && !"group".equals(selection.getType())
                        && !"feed".equals(selection.getType())) {
                    this.openItem(0, selection);
                } else {
                    FeedBrowserScreen browser = this.newBrowser(false);
                    browser.setFolder(item.getSubChannel());
                    if (subIndex != -1) {
                        browser.selectItem2(subIndex);
                    }
                    this.showScreen(browser, 16);
                    this.refreshCommands(browser);
                }
            } else {
                this.openPlatformUrl(item.getLink(), null);
            }
        } else if ("feed".equals(item.getType())) {
            // Cached feeds open at once. Uncached ones are requested, and run handles the result
            // under the RssItem context, reopening the selected group or showing text 141.
            RssChannel subChannel = this.rssService.getCached(item.getLink());
            if (subChannel == null) {
                this.screens.showAfterDelay(this.getText(34));
                this.rssService.requestChannel(item.getLink(), true, this, item);
            } else {
                FeedBrowserScreen browser = this.newBrowser(false);
                browser.setFolder(subChannel);
                if (subIndex != -1) {
                    browser.selectItem2(subIndex);
                }
                this.showScreen(browser, 16);
                this.refreshCommands(browser);
            }
        } else if ("midlet".equals(item.getType())) {
            try {
                // Class.forName throws when the class is absent, which ends in the generic failure
                // page. Otherwise a push alarm starts that MIDlet one second later, and a
                // SecurityException from the registry shows text 133.
                Class.forName("xmsn.MsnMIDlet").toString();
                String classname = "xmsn.MsnMIDlet";

                // Launch the MIDlet one second from now
                PushRegistry.registerAlarm(classname, System.currentTimeMillis() + 1000);
            } catch (SecurityException e) {
                this.screens.addPage(null, this.getText(133),
                        null, "OK", null);
            } catch (Exception e) {
                this.screens.addPage(null, "Failed to launch\n" + e.getClass().getName(),
                        null, "OK", null);
            }
        } else if ("theme".equals(item.getType())) {
            // A cached theme image is applied at once. Otherwise it is downloaded, and
            // onImageLoaded applies it because the user data is the string theme.
            Image themeImage = this.imageCache.getImage(item.getLink());
            if (themeImage == null) {
                this.screens.showAfterDelay(this.getText(107));
                this.imageCache.requestImage(item.getLink(), this, "theme");
            } else {
                this.applyTheme(item.getLink());
            }
        } else if ("subscriptions".equals(item.getType())) {
            // The list is shown first and filled later: getServiceDirectory's result arrives in
            // run with the list as context and is loaded as an OpmlDocument.
            ScreenList subMenu = new ScreenList(item.getTitle());
            subMenu.setCommandListener2(this);
            subMenu.setDefaultCommand(new Command(this.getText(4), Command.BACK, 0));
            this.showScreen(subMenu, 16);
            this.screens.showAfterDelay(this.getText(34));
            this.userService.invokeAsync("getServiceDirectory", null, this, subMenu);
        } else if ("settings".equals(item.getType())) {
            String title = item.getTitle();
            // Built once and reused until applyTheme drops it. The item order must stay interval
            // list, highlight list and then the two action labels, because the backCommand handler
            // reads items 0 and 1 by index.
            if (this.settingsForm == null) {
                SmileyTextBox cleaner =
                        new SmileyTextBox(this.getText(14));
                this.styleLabel(cleaner);
                cleaner.setDefaultCommand(this.newThreadCommand);
                cleaner.setCommandListener2(this);
                SmileyTextBox saver =
                        new SmileyTextBox(this.getText(0));
                this.styleLabel(saver);
                saver.setDefaultCommand(this.saveCommand);
                saver.setCommandListener2(this);
                SelectList updateInterval =
                        new SelectList(1, new String[]{
                                this.getText(118),
                                this.getText(119),
                                this.getText(120),
                                this.getText(121)}, null);
                updateInterval.setLabelText(this.getText(122));
                updateInterval.getLayout().setMarginC(0, 0);
                updateInterval.getLayout().setMarginB(0, 0);
                updateInterval.getLayout().setMarginA(4, 0);
                // rss-update defaults to 1, the one-day interval.
                updateInterval.setSelectedIndex(this.settings.getInt("rss-update", 1), true);
                SelectList highlightItems =
                        new SelectList(2, new String[]{this.getText(123)}, null);
                highlightItems.getLayout().setMarginC(0, 0);
                highlightItems.getLayout().setMarginB(0, 0);
                highlightItems.getLayout().setMarginA(4, 0);
                highlightItems.setSelectedIndex(0, this.settings.getBoolean("highlight-articles", true));
                this.settingsForm =
                        new ItemContainer(title, new Component[]{updateInterval,
                                highlightItems, cleaner, saver});
                this.settingsForm.setDefaultCommand(this.backCommand);
                this.settingsForm.setCommandListener2(this);
                this.settingsForm.selectItem(0);
            }
            this.showScreen(this.settingsForm, 16);
        } else if ("pim".equals(item.getType())) {
            ContactListScreen contactList = new ContactListScreen();
            contactList.setLabelText(item.getTitle());
            this.showScreen(contactList, 16);
        } else if ("xlex".equals(item.getType())) {
            this.getXlexScreen().setLabelText(item.getTitle());
            this.showScreen(this.getXlexScreen(), 16);
        } else if ("debug".equals(item.getType())) {
            // Built once like the settings form; the user name and the cache information are
            // refreshed on every visit below.
            if (this.debugMenu == null) {
                this.debugUsername =
                        new SmileyTextBox(this.userService.getSettings().getSubscriberNumber());
                this.debugUsername.setLabelText("User name");
                this.debugUsername.setEditing(true);
                this.debugUsername.getLayout().setMarginA(2, 0);
                this.debugUsername.getLayout().setMarginC(2, 0);
                this.debugUsername.getLayout().setMarginB(2, 0);
                this.debugUsername.setDefaultCommand(new Command("Edit", Command.ITEM, 0));
                this.cacheInfoLabel = new SmileyTextBox("<Cache info>");
                this.cacheInfoLabel.getLayout().setMarginA(2, 0);
                this.cacheInfoLabel.getLayout().setMarginC(2, 0);
                this.cacheInfoLabel.getLayout().setMarginB(2, 0);
                this.cacheInfoLabel.setScrollOffset(0);
                this.cacheInfoLabel.setBackground(0xFFFFFF);
                this.cacheInfoLabel.setSize(0, 0);
                this.cacheInfoLabel.setLabelText("Memory:");

                SmileyTextBox resetter = new SmileyTextBox("Reset client");
                this.styleLabel(resetter);
                resetter.setDefaultCommand(this.resetCommand);
                resetter.setCommandListener2(this);
                SmileyTextBox debugToggler = new SmileyTextBox("Toggle memory display");
                this.styleLabel(debugToggler);
                debugToggler.setDefaultCommand(this.toggleMemoryCommand);
                debugToggler.setCommandListener2(this);
                SmileyTextBox uriDisplay = new SmileyTextBox("Show service URI");
                this.styleLabel(uriDisplay);
                uriDisplay.setDefaultCommand(this.showUriCommand);
                uriDisplay.setCommandListener2(this);
                this.debugMenu =
                        new ItemContainer("Debug menu", new Component[]{
                                this.cacheInfoLabel, this.debugUsername, resetter, debugToggler, uriDisplay});
                this.debugMenu.setDefaultCommand(this.backCommand);
                this.debugMenu.setDefaultCommand(this.saveDebugCommand);
                this.debugMenu.setCommandListener2(this);
            }
            this.showScreen(this.debugMenu, 16);

            // Shows the saved override if there is one, otherwise the current subscriber number.
            String userName = this.settings.getString("debug-username", "");
            if (userName.length() > 0) {
                debugUsername.setText(userName);
            } else {
                debugUsername.setText(this.userService.getSettings().getSubscriberNumber());
            }
            StringBuffer info = new StringBuffer();
            info.append("Cache:\n");
            info.append("Image cache: ").append(imageCache.getSize()).append(" B / ");
            info.append(imageCache.getCapacity()).append(" B\n");
            info.append("RSS cache: ").append(rssService.getLength()).append(" B / ");
            info.append(rssService.getCapacity()).append(" B\n");

            // Record store get total size
            info.append("RecordStores:\n");
            RecordStore store = null;
            // Sums getSize over all stores into total, while avail keeps the getSizeAvailable of
            // the last store opened. For example, stores of 1,000 and 2,500 bytes give TOTAL: 3500
            // B. A store that fails to open is listed by name with no size or line break.
            String[] stores = RecordStore.listRecordStores();
            int total = 0;
            int avail = 0;
            for (int i = 0; i < stores.length; ++i) {
                info.append(stores[i]).append(": ");
                store = null;
                try {
                    store = RecordStore.openRecordStore(stores[i], false);
                    info.append(store.getSize()).append(" B ");
                    info.append("\n");
                    total += store.getSize();
                    avail = store.getSizeAvailable();
                } catch (Exception ignored) {
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            info.append("TOTAL: ").append(total).append(" B / ").append(avail).append(" B");
            this.cacheInfoLabel.setText(info.toString());
        } else {
            this.openPlatformUrl(item.getLink(), null);
        }
    }

    private void applyTheme(String uri) {
        // Calls reset on the cached settings, dictionary and debug screens and drops them, so each
        // is rebuilt with the new colours when next opened.
        AppController.runCallback(this.settingsForm);
        this.settingsForm = null;
        AppController.runCallback(this.xlexScreen);
        this.xlexScreen = null;
        AppController.runCallback(this.debugMenu);
        this.debugMenu = null;
        // The theme URI is saved first, so the next start's initUi applies the same theme.
        this.settings.putString("theme", uri);
        // The palette comes from the cached image or the bundled default image; with neither, the
        // canvas falls back to initColors.
        Image palette = this.imageCache.getImage(uri);
        if (palette == null) {
            try {
                palette = Image.createImage("/defaultTheme.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (palette != null) {
            this.screens.loadPalette(palette);
        } else {
            this.screens.initColors();
        }
        // Pages waiting in history get resetDefaults so they match the new palette when shown
        // again.
        int pageCount = this.screenHistory.size();
        for (int i = 0; i < pageCount; ++i) {
            ((ItemContainer) this.screenHistory.elementAt(i)).resetDefaults();
        }

        // custom style
        this.screens.setColor(55, 0x00FFFFFF);
        this.screens.setColor(39, 0x00BCBCBC);
    }

    public final void onResult(Object result, Object userData) {
        // Queues a type 2 event holding the result and the user data given to the async call; run
        // routes it by that user data.
        this.enqueueEvent(new Event2(2, result, null, userData));
    }

    public final void onSlotChanged(int index, Component component) {
        // Slot 0 gives a SmileyTextBox palette colours 18 and 22, and slot 1 restores white and 0;
        // other components and indexes are left alone.
        switch (index) {
            case 0: {
                if (component instanceof SmileyTextBox) {
                    component.setBackground(ScreenCanvas.colorAt(18));
                    component.setScrollOffset(ScreenCanvas.colorAt(22));
                }
                break;
            }
            case 1: {
                if (component instanceof SmileyTextBox) {
                    component.setBackground(0x00FFFFFF);
                    component.setScrollOffset(0);
                }
                break;
            }
        }
    }

    public final void onMoveFinished(MoveAnimation anim, Component target) {
        throw new RuntimeException("Not supported yet.");
    }

    public final Object getItem(int itemIndex, int type) {
        throw new RuntimeException("Not supported yet.");
    }

    public final Image getImage(Component sender, int token) {
        throw new RuntimeException("Not supported yet.");
    }

    public final void postRefresh() {
        // Type 0 event: run clears the banner.
        this.enqueueEvent(new Event2(0, null, null, null));
    }

    public final void postReload() {
        // Type 1 event: run shows the spinner banner.
        this.enqueueEvent(new Event2(1, null, null, null));
    }

    // Runnable interface

    private synchronized void enqueueEvent(Event2 event) {
        // Appends at the tail by walking the list, so events run in posting order. Each call
        // schedules one run, and each run removes one event, which keeps calls and queued events
        // in step.
        if (this.pendingEvents == null) {
            this.pendingEvents = event;
        } else {
            Event2 last = this.pendingEvents;
            while (last.next != null) {
                last = last.next;
            }
            last.next = event;
        }
        ScreenCanvas.invokeLater(this);
    }

    /**
     * Removes and returns the head, or returns null when the queue is empty.
     */
    private synchronized Event2 dequeueEvent() {
        Event2 event = this.pendingEvents;
        if (event != null) {
            this.pendingEvents = event.next;
        }
        return event;
    }

    public final void run() {
        // Handles one queued event per call. Type 0 clears the banner, 1 shows a spinner built
        // once from icon 104, and 2 is an async result routed by its context. Types 3 and 4 arrive
        // through postEvent and show text 109 or 111 when their data is a Throwable, and text 110
        // otherwise.
        try {
            Event2 event = this.dequeueEvent();
            switch (event.type) {
                case 0:
                    this.screens.clearBanner(null);
                    break;
                case 1:
                    if (this.spinner == null) {
                        this.spinner = new AnimatedImage(IconLoader.getIcon(104), 16, 16);
                        this.spinner.setTiming(100, -1);
                    }
                    this.screens.setBanner(this.spinner);
                    break;
                case 2:
                    // A failed registration wipes all stores and allows direct exit. Otherwise the
                    // Integer code decides: 10 shares userService's settings with the other three
                    // services, shows a fresh root browser and requests the profile; 11 clears the
                    // input and shows text 84; 12 clears the input and offers passwordCommand.
                    if (event.context == this.registerCommand) {
                        Object result = event.data;
                        this.screens.cancelDelayed();
                        if (result instanceof Exception) {
                            this.clearAllStores();
                            this.canGoBack = true;
                            this.screens.openPage(null, getText(33), null,
                                    null, this.exitCommand).setCommandListener2(this);
                        } else {
                            switch ((Integer) result) {
                                case 10:
                                    this.xlexService.setSettings(this.userService.getSettings());
                                    this.rssService.setSettings(this.userService.getSettings());
                                    this.pimService.setSettings(this.userService.getSettings());
                                    this.screenHistory.removeAllElements();
                                    FeedBrowserScreen browser = this.newBrowser(true);
                                    this.screens.showDialogWithTransition(browser, 16);
                                    this.refreshCommands(browser);
                                    this.userService.invokeAsync("getProfile", null, this, browser);
                                    this.screens.showAfterDelay(this.getText(78));
                                    break;

                                case 11: {
                                    this.getInputField().setText("");
                                    this.screens.addPage(null,
                                            this.getText(84),
                                            null, this.getText(57), null);
                                    break;
                                }
                                case 12: {
                                    this.getInputField().setText("");
                                    this.screens.openPage(null,
                                            this.getText(62) + " "
                                                    + this.getText(38),
                                            null, this.passwordCommand, new Command(
                                            this.getText(9), Command.CANCEL, 0)).setCommandListener2(this);
                                    break;
                                }
                            }
                        }
                    } else if (event.context instanceof FeedBrowserScreen) {
                        // Profile or subscription result for a browser. A failure wipes all stores
                        // and leaves only exit; a success makes the returned RssChannel the
                        // browser's folder, with the one-time popup on the first load.
                        this.screens.cancelDelayed();
                        if (event.data instanceof Exception) {
                            this.canGoBack = true;
                            this.clearAllStores();
                            this.screens.openPage(null, this.getText(33),
                                    null, null, this.exitCommand).setCommandListener2(this);
                            return;
                        }
                        if (firstLoad) {
                            this.screens.addPage(null, this.getText(20),
                                    null, this.getText(57), null);
                            firstLoad = false;
                        }
                        ((FeedBrowserScreen) event.context).setFolder((RssChannel) event.data);
                    } else if (event.context instanceof RssItem) {
                        // Feed download result. The current dialog must still be a feed browser:
                        // for a selected group the child is opened again through openItem;
                        // otherwise the selection is reset and text 141 shown.
                        this.screens.cancelDelayed();
                        if (event.data instanceof Exception) {
                            this.screens.addPage(null, this.getText(104), null, this.getText(57), null);
                        } else {
                            FeedBrowserScreen browser = (FeedBrowserScreen) this.screens.getDialog();
                            if ("group".equals(browser.getSelectedItem2().getType())) {
                                this.openItem(browser.getSubSelectedIndex(), browser.getSelectedItem2());
                            } else {
                                ((FeedBrowserScreen) this.screens.getDialog()).resetSelection();
                                this.screens.addPage(null, this.getText(141), null, this.getText(57), null);
                            }
                        }
                    } else if (event.context instanceof ScreenList) {
                        // On failure text 32 is shown and the list is left with goBack; on success
                        // the OpmlDocument fills the list.
                        this.screens.cancelDelayed();
                        if (event.data instanceof Exception) {
                            this.screens.addPage(null, this.getText(32),
                                    null, this.getText(57), null);
                            this.goBack();
                        } else {
                            ((ScreenList) event.context).load((OpmlDocument) event.data);
                        }
                    } else if (event.context instanceof DictionaryScreen) {
                        this.screens.cancelDelayed();
                        if (event.data instanceof Exception) {
                            this.screens.addPage(null, this.getText(32),
                                    null, this.getText(57), null);
                        } else {
                            // The data is a String handed to the DictionaryScreen's search, and
                            // the screen is then shown on a new page with backCommand.
                            DictionaryScreen results = (DictionaryScreen) event.context;
                            results.search((String) event.data);
                            ItemPanel newPage = this.screens.newPage(3);
                            newPage.addItem(results);
                            newPage.setDefaultCommand(this.backCommand);
                            this.screens.addPage(newPage);
                        }
                    }
                    break;
                case 3: {
                    this.screens.cancelDelayed();
                    String message;
                    if (event.data instanceof Throwable) {
                        message = this.getText(109);
                    } else {
                        message = this.getText(110);
                    }
                    this.screens.addPage(null, message,
                            null, this.getText(57), null);
                    break;
                }
                case 4: {
                    this.screens.cancelDelayed();
                    String message;
                    if (event.data instanceof Throwable) {
                        message = this.getText(111);
                    } else {
                        message = this.getText(110);
                    }
                    this.screens.addPage(null, message,
                            null, this.getText(57), null);
                    break;
                }
                default:
                    // An unknown type throws into the catch below, which shows the error like any
                    // other failure.
                    throw new RuntimeException("Unknown UI event type: " + event.type);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Errors are shown as a page, or as an LCDUI alert when building the page fails too.
            String message = t.getClass().getName();
            String details = t.getMessage();
            try {
                this.screens.addPage(message, details, null, this.getText(57), null);
            } catch (Throwable t2) {
                Alert alert = new Alert(message, details, null, AlertType.ERROR);
                alert.addCommand(Alert.DISMISS_COMMAND);
                Display.getDisplay(AppController.midlet).setCurrent(alert);
            }
        }
    }

    private void showScreen(ItemContainer dialog, int trans) {
        // Pushes the current dialog only when both it and the new dialog exist, so history never
        // holds a null.
        ItemContainer oldDialog = this.screens.getDialog();
        if (oldDialog != null && dialog != null) {
            this.screenHistory.push(oldDialog);
        }
        this.screens.showDialogWithTransition(dialog, trans);

    }

    final void goBack() {
        // showScreen pushes the dialog being left, so the second pop removes that entry again. For
        // example, with history [A] and B showing: pop gives A, showScreen(A) pushes B to make
        // [B], and the final pop leaves [] with A on screen.
        ItemContainer oldDialog = this.screens.getDialog();
        if (oldDialog != null && !this.screenHistory.isEmpty()) {
            ItemContainer newDialog = (ItemContainer) this.screenHistory.pop();
            if (newDialog != null) {
                this.showScreen(newDialog, 32);
                this.screenHistory.pop();
            }
        }
    }

    final void openPlatformUrl(String url, String platform) {
        try {
            // MIDP's platformRequest returns true when the MIDlet must exit before the request is
            // served. A page with text 82 then offers backToListCommand and closeCommand; a false
            // return changes nothing.
            if (AppController.midlet.platformRequest(url)) {
                this.screens.openPage(null, this.getText(82), null,
                        this.backToListCommand, this.closeCommand).setCommandListener2(
                        this);
            }
        } catch (ConnectionNotFoundException e) {
            this.screens.addPage(null, this.getText(32), null,
                    this.getText(57), null);
            e.printStackTrace();
        }
    }

    private String fetchSubscriberNumber() throws IOException {
        // A non-empty debug-username override is returned without network access.
        String overrideNumber = this.settings.getString("debug-username", "");
        if (overrideNumber.length() > 0) {
            return overrideNumber;
        }
        HttpConnection connection = null;
        DataInputStream stream = null;
        try {
            // A GET to the auth service must return 200 with a body containing <subno>…</subno>; a
            // missing tag or any other status throws IOException.
            connection =
                    (HttpConnection) Connector.open(
                            "http://auth.example/membersvc/AuthCS?serviceId=5324");
            connection.setRequestMethod("GET");
            switch (connection.getResponseCode()) {
                case HttpConnection.HTTP_OK:
                    stream = connection.openDataInputStream();
                    // Reads byte by byte, widening each byte to one char.
                    int value = stream.read();
                    StringBuffer buffer = new StringBuffer();
                    while (value != -1) {
                        buffer.append((char) value);
                        value = stream.read();
                    }
                    String response = buffer.toString();
                    int start = response.indexOf("<subno>");
                    int end = response.indexOf("</subno>");
                    if (start == -1 || end == -1) {
                        throw new IOException("invalid subnum format");
                    }
                    // The number starts 7 characters after the open tag's index, the length of
                    // <subno>, and is cut to 10 characters. For example,
                    // <subno>12345678901234</subno> yields 1234567890.
                    String mobileNumber = response.substring(start + 7, end);
                    if (mobileNumber.length() > 10) {
                        mobileNumber = mobileNumber.substring(0, 10);
                    }
                    return mobileNumber;
                default:
                    throw new IOException(connection.getResponseMessage());
            }
        } finally {
            // Connection and stream are closed in finally even when parsing throws.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs the MIDlet-Version, X-PID and X-Language properties, and throws RuntimeException
     * without them, which start2 shows as an init alert. They are sent as request headers.
     */
    private static String fetchUpdateInfo() throws IOException {
        HttpConnection connection = null;
        DataInputStream stream = null;
        String version = AppController.midlet.getAppProperty("MIDlet-Version");
        String appId = AppController.midlet.getAppProperty("X-PID");
        String langId = AppController.midlet.getAppProperty("X-Language");
        String updateInfo = null;

        if (appId == null || version == null || langId == null) {
            throw new RuntimeException("Req. app prop. not found");
        }
        try {
            connection =
                    (HttpConnection) Connector.open(
                            "http://update.example/apc/servlet/CheckUpdate");
            connection.setRequestMethod("GET");
            connection.setRequestProperty("X-Version", version);
            connection.setRequestProperty("X-PID", appId);
            connection.setRequestProperty("X-Language", langId);
            switch (connection.getResponseCode()) {
                case HttpConnection.HTTP_OK:
                    // On 200 the answer is a custom result header, or the whole body when that
                    // header is absent, so the method never returns null. Other statuses throw
                    // IOException.
                    updateInfo = connection.getHeaderField("ZenviLor_Result");
                    if (updateInfo == null) {
                        stream = connection.openDataInputStream();
                        int value = stream.read();
                        StringBuffer buffer = new StringBuffer();
                        while (value != -1) {
                            buffer.append((char) value);
                            value = stream.read();
                        }
                        updateInfo = buffer.toString();
                    }
                    break;
                default:
                    throw new IOException(connection.getResponseMessage());
            }
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updateInfo;
    }

    // Utility methods

    public final String getText(int code) {
        // Looks up a message by numeric key in the bundle loaded by initUi, so it is usable only
        // after that point.
        return this.resources.getString(code);
    }

    private static String getAppVersion() {
        return AppController.midlet.getAppProperty("MIDlet-Version");
    }

    private static String getAppPid() {
        return AppController.midlet.getAppProperty("X-PID");
    }

    private String getLocale() {
        // A language of -1 (unset) uses the device locale. Otherwise the value indexes the
        // supported Messages locales, and an index past the end also falls back to the device
        // locale; for example, 1 picks the second supported locale.
        int languageCode = this.settings.getInt("language", -1);
        if (languageCode == -1) {
            return System.getProperty("microedition.locale");
        } else {
            String[] bundles = ResourceManager.getSupportedLocales("Messages");
            try {
                return bundles[languageCode];
            } catch (IndexOutOfBoundsException e) {
                return System.getProperty("microedition.locale");
            }
        }
    }

    private FeedBrowserScreen newBrowser(boolean root) {
        // root is passed straight to FeedBrowserScreen: startup, registration and subscription
        // changes build root browsers, and openItem builds non-root ones.
        FeedBrowserScreen browser = new FeedBrowserScreen(root);
        browser.setCommandListener2(this);
        return browser;
    }

    private void refreshCommands(FeedBrowserScreen browser) {
        // An empty history gives the browser exitCommand, otherwise backCommand, before
        // updateCommands rebuilds its command set.
        if (this.screenHistory.size() == 0) {
            browser.setDefaultCommand(this.exitCommand);
        } else {
            browser.setDefaultCommand(this.backCommand);
        }
        browser.updateCommands();
    }

    private ItemContainer getMainMenu() {
        // Built once, with the header label at index 0 and the shared input field at index 1,
        // which is preselected; exit and register are its commands.
        if (this.mainMenu == null) {
            String title = this.getText(79);
            Component[] items = new Component[2];
            if (this.headerLabel == null) {
                this.headerLabel = new SmileyTextBox();
                this.headerLabel.getLayout().setMarginA(2, 0);
                this.headerLabel.getLayout().setMarginB(2, 0);
                this.headerLabel.getLayout().setMarginC(2, 0);
                this.headerLabel.setScrollOffset(0);
                this.headerLabel.setBackground(0xFFFFFF);
                this.headerLabel.setSize(0, 0xFFFFFF);
                this.headerLabel.setFont2(Font.getFont(ScreenCanvas.toFontFace(0),
                        ScreenCanvas.toFontStyle(0),
                        ScreenCanvas.toFontSize(8)));
            }
            items[0] = this.headerLabel;
            items[1] = this.getInputField();
            this.mainMenu = new ItemContainer(title, items);
            this.mainMenu.selectItem(1);
            this.mainMenu.setCommandListener2(this);
            this.mainMenu.setDefaultCommand(this.exitCommand);
            this.mainMenu.setDefaultCommand(this.registerCommand);
        }
        return this.mainMenu;
    }

    private SearchScreen getXlexScreen() {
        if (this.xlexScreen == null) {
            this.xlexScreen = new SearchScreen();
        }
        return this.xlexScreen;
    }

    private ItemPanel buildSubmitForm(String postText, String label, int style, int height) {
        // Prefers text 108 with %1 replaced by postText when the combined length is under 200,
        // then the bare postText when that alone is under 200, else returns null. For example,
        // with a 30-character format and a 180-character link, 210 is too long, so the bare link
        // is used; a 250-character link gives null.
        final int max = 200;
        SmileyTextBox postField;
        ItemPanel newPage = this.screens.newPage(3);
        String format = this.getText(108);
        if ((format.length() + postText.length()) < max) {
            postField =
                    new SmileyTextBox(
                            AppController.replaceAll(this.getText(108), "%1", postText));
        } else if (postText.length() < max) {
            postField = new SmileyTextBox(postText);
        } else {
            return null;
        }
        postField.setMaxSize(max);
        postField.setEditing(true);
        postField.setDefaultCommand(new Command(this.getText(26), Command.ITEM, 0));
        postField.getLayout().setMarginA(5, 0);
        postField.getLayout().setMarginB(2, 0);
        postField.getLayout().setMarginC(2, 0);
        newPage.addItem(postField);
        SmileyTextBox recipientField = new SmileyTextBox();
        // style goes to the recipient's setConstraints; the SMS form passes 1 and the share form
        // 3.
        recipientField.setConstraints(style);
        recipientField.setMaxSize(50);
        recipientField.setEditing(true);
        recipientField.setDefaultCommand(new Command(this.getText(26), Command.ITEM, 0));
        recipientField.getLayout().setMarginA(5, 0);
        recipientField.getLayout().setMarginB(2, 0);
        recipientField.getLayout().setMarginC(2, 0);
        recipientField.setLabelText(label);
        recipientField.setLineSpacing(0);
        newPage.addItem(recipientField);
        newPage.setCommandListener2(this);
        // mailCommand sends the form and okCommand dismisses it; onCommand reads both fields by
        // index.
        newPage.setDefaultCommand(this.mailCommand);
        newPage.setDefaultCommand(this.okCommand);
        return newPage;
    }

    private SmileyTextBox getInputField() {
        // Created lazily and kept, so its text survives between registration attempts. start2 and
        // run set it before or after each registration.
        if (this.inputField == null) {
            this.inputField = new SmileyTextBox();
            this.inputField.setConstraints(65536);
            this.inputField.setMaxSize(50);
            this.inputField.setEditing(true);
            this.inputField.setLabelText(this.getText(61));
            this.inputField.setDefaultCommand(new Command(this.getText(26), Command.ITEM, 0));
            this.inputField.getLayout().setMarginA(5, 0);
            this.inputField.getLayout().setMarginB(2, 0);
            this.inputField.getLayout().setMarginC(2, 0);
        }
        return this.inputField;
    }

    public final void onImageLoaded(Image image, String uri, Object userData, Exception exception) {
        // The delayed message is cancelled in every case. Only String user data is handled: an
        // error or a null image shows text 32, and a load with the user data theme applies the
        // downloaded theme.
        this.screens.cancelDelayed();
        if (userData instanceof String) {
            if (exception == null && image != null) {
                String cmd = (String) userData;
                if ("theme".equals(cmd)) {
                    this.applyTheme(uri);
                }
            } else {
                this.screens.addPage(null, this.getText(32),
                        null, this.getText(57), null);
            }
        }
    }

    private void clearAllStores() {
        // Deletes every record store, ignoring per-store failures, and nulls all four service
        // fields.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; i < stores.length; ++i) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception ignored) {
            }
        }
        this.userService = null;
        this.rssService = null;
        this.xlexService = null;
        this.pimService = null;
    }

    public static String replaceAll(String original, String find, String rep) {
        // Copies the text between matches and appends rep for each one. For example,
        // replaceAll("Searching %1...", "%1", "cat") finds %1 at 10, appends "Searching cat",
        // moves pos to 12, finds no more and appends "..." to give "Searching cat...".
        int oldIdx, pos = 0, offset = find.length();
        oldIdx = original.indexOf(find);
        StringBuffer buffer = new StringBuffer(original.length());
        while (oldIdx != -1) {
            buffer.append(original.substring(pos, oldIdx)).append(rep);
            pos = oldIdx + offset;
            oldIdx = original.indexOf(find, pos);
        }

        buffer.append(original.substring(pos));
        return buffer.toString();
    }

    public final UserService getUserService() {
        return this.userService;
    }

    public final XLexService getXlexService() {
        return this.xlexService;
    }

    public final PimService getPimService() {
        return this.pimService;
    }

    public final ChannelService getRssService() {
        return this.rssService;
    }

    public final ImageCache getImageCache() {
        return this.imageCache;
    }

    private void styleLabel(SmileyTextBox label) {
        // Gives action labels a common look and adds saveCommand as a default command; callers
        // then add their own command and listener, for example newThreadCommand for the cleanup
        // label.
        label.getLayout().setMarginA(5, 0);
        label.getLayout().setMarginC(4, 0);
        label.getLayout().setMarginB(2, 0);
        label.getLayout().setBorderWidth(2);
        label.setIndex(3);
        label.setDisplayStyle(2);
        label.setBackground(0x00FFFFFF);
        label.setScrollOffset(0);
        label.setSize(0, 0);
        label.setDefaultCommand(this.saveCommand);
        label.setScrollListener(this);
    }

    // Accessors for helper tasks

    static void postEvent(AppController controller, Event2 event) {
        // Static package-level accessors let other classes of the package queue events the same
        // way onResult does and reach the image cache, RSS service and screens.
        controller.enqueueEvent(event);
    }

    static ImageCache imageCacheOf(AppController controller) {
        return controller.imageCache;
    }

    static ChannelService rssServiceOf(AppController controller) {
        return controller.rssService;
    }

    static ScreenCanvas screensOf(AppController controller) {
        return controller.screens;
    }
}
