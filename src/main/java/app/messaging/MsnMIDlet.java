/*
 * Runs the MIDlet lifecycle. startApp picks a language index from the device locale, shows an
 * AboutCanvas splash and schedules a TickTask two seconds later. shutdown then loads the strings,
 * builds the AccountStore and releases the splash images. The static running flag is set only in
 * shutdown, so startApp does nothing on a later resume once the main flow has begun, and quitApp
 * acts only while the flag is set. The static instance is set by the constructor and cleared on
 * quit.
 */
package app.messaging;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

/**
 * This class controls the application flow. It displays an about canvas
 * for two seconds as splash then instantiates AccountStore class to proceed
 * to the main application.
 */
public class MsnMIDlet extends MIDlet {
	/**
	 * Holds instance of this class.
	 */
	public static MsnMIDlet instance;
	
	/**
	 * Holds instance of AccountStore class.
	 */
	private static AccountStore services;
	
	/**
	 * True if midlet is currently running.
	 */
	private static boolean running = false;
	
	/**
	 * Holds instance of canvas displayed in the splash screen.
	 */
	private AboutCanvas mainCanvas;
	
	/**
	 * Holds instance of timer used to provide delay before the splash screen disappears.
	 */
	private Timer timer;
	
	/**
	 * Holds the index of the current language resource.
	 */
	private int localeIndex;
	
	/**
	 * Creates an instance of this class.
	 */
	public MsnMIDlet() {
		instance = this;
	}

	/**
	 * Starts application. Displays splash screen and starts timer used to time
	 * how long the splash screen displays.
	 */
	public void startApp() {
		if (running || timer != null) {
			return;
		}
		TextUtil.setMidlet(instance);
		String tmpLocale = System.getProperty("microedition.locale");
		if (tmpLocale == null) {
			tmpLocale = "";
		}
		// Chinese (Hong Kong) and every locale not starting with "en" share index 1; only English
		// locales get 0.
		if (tmpLocale.startsWith("zh-HK")) {
			localeIndex = 1;
		} else if (tmpLocale.startsWith("en")) {
			localeIndex = 0;
		} else {
			localeIndex = 1;
		}
		LangStrings.setLanguage(localeIndex);
		LangStrings.loadLabels(localeIndex);
		
		mainCanvas = new AboutCanvas();
		TextUtil.getDisplay().setCurrent(mainCanvas);
		// repaint followed by serviceRepaints forces the splash to be painted now instead of
		// waiting for the event queue.
		mainCanvas.repaint();
		mainCanvas.serviceRepaints();
		
		timer = new Timer();
		timer.schedule(new TickTask(this), 2000L);
	}
	
	/**
	 * Ends the splash screen.
	 * Initializes AccountStore class to begin the main flow of the application.
	 */
	public final void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		LangStrings.loadStrings(LangStrings.getLanguage());
		running = true;
		services = new AccountStore();
		services.init();
		
		// The splash canvas is no longer needed, so its font and images are dropped to free
		// memory.
		if (null != mainCanvas) {
			AboutCanvas canvas = mainCanvas;
			canvas.font = null;
			canvas.splashImage = null;
			canvas.topImage = null;
			canvas.bottomImage = null;
			canvas.logoImage = null;
			mainCanvas = null;
		}
	}

	/**
	 * Pauses application.
	 */
	public void pauseApp() {
	}

	/**
	 * Shuts down application.
	 */
	public void destroyApp(boolean arg0) {
		if (null != services) {
			// Stats are saved only when the chat screen has counted some elapsed time.
			if (null != AccountStore.chatScreen && AccountStore.chatScreen.elapsedMillis != 0L) {
				AccountStore.chatScreen.saveStats();
			}
			services.cleanup();
		}
		running = false;
	}

	/**
	 * Quits application.
	 */
	public static void quitApp() {
		if (running) {
			running = false;
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		}
	}
}
