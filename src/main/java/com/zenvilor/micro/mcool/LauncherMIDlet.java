/*
 * Runs the application lifecycle around a MainScreen engine and an AppManager client. startApp
 * builds the engine on the first successful start with autoConnect on, and otherwise resumes the
 * engine, or the client if there is no engine. switchService disposes the engine and starts the
 * client for "MSN", while restartEngine drops the client and builds a new engine with autoConnect
 * off. Engine init failures go to showError, whose Exit command ends the MIDlet through
 * commandAction.
 */
package com.zenvilor.micro.mcool;

import javax.microedition.midlet.MIDlet;

import unnamed.AppManager;
import unnamed.MainScreen;

public class LauncherMIDlet extends MIDlet implements javax.microedition.lcdui.CommandListener
{
	private boolean firstRun = true;
	public MainScreen mainEngine;
	public AppManager msnClient;
	
	/**
	 * EXIT from the error alert ends the MIDlet; any other command rebuilds the engine through
	 * restartEngine.
	 */
	public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d) {
		if (c.getCommandType() == javax.microedition.lcdui.Command.EXIT)
		{
			notifyDestroyed();
			return;
		}

		restartEngine();
	}
	
	public void destroyApp(boolean error) {
        if (mainEngine != null)
        {
        	javax.microedition.lcdui.Display.getDisplay(this).setCurrent(null);
        	mainEngine.dispose();
        	mainEngine = null;
        }
    	notifyDestroyed();
    }
	
	public final void showError(java.lang.Throwable t) {
		java.lang.String s = "" + t.getClass() + "\nMsg: " + t.getMessage();
		javax.microedition.lcdui.Alert alert = new javax.microedition.lcdui.Alert("Error!", s, null, javax.microedition.lcdui.AlertType.ERROR);
		alert.addCommand(new javax.microedition.lcdui.Command("Exit", javax.microedition.lcdui.Command.EXIT, 0));
		alert.setCommandListener(this);
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(alert);
	}
	
	/**
	 * Returns null when init throws, after showing the error; firstRun then stays true, so the
	 * next startApp tries again.
	 */
	private MainScreen createEngine()
	{
		MainScreen engine = new MainScreen(this);
        try
        {
            engine.init();
        }
        catch (java.lang.Exception ex)
        {
            showError(ex);
            return null;
        }
		firstRun = false;
		return engine;
	}
	
	// Shuts the engine down and starts the client for the chosen service
	public final boolean switchService(String provider)
	{
    	// mainEngine must be non-null here, since it is disposed without a check; any provider
    	// other than "MSN" starts no client and still returns true.
    	mainEngine.dispose();
    	mainEngine = null;
    	
		if (provider.equals("MSN"))
		{
			msnClient = new AppManager(this);
			msnClient.showSplash();
		}
		return true;
	}
    
    public final void restartEngine()
    {
    	// If createEngine fails, both fields end up null and startApp then resumes neither.
    	msnClient = null;
    	mainEngine = createEngine();
    	if (mainEngine == null) return;
    	mainEngine.autoConnect = false;
    	mainEngine.onStart();
    }
    
    public void pauseApp() { }

    public void startApp() {
    	// Only the first successful start auto-connects; later calls resume the engine if present,
    	// else the client.
    	if (firstRun)
    	{
    		mainEngine = createEngine();
    		if (mainEngine == null) return;
    		mainEngine.autoConnect = true;
    	}
    	
    	if (mainEngine != null)
    	{
    		mainEngine.onStart();
    	}
    	else if (msnClient != null)
    	{
    		msnClient.showSplash();
    	}
    }
}
