/*
 * Drives the launcher's lifecycle through a static shuttingDown flag. start shows a SplashCanvas
 * with labels for the current language and schedules a SplashTask after two seconds. stop cancels
 * that timer, loads every string table, starts a new RecordStore2 engine, drops the splash images
 * and sets the flag. shutdown then disposes the engine's workers and, only while the flag is set,
 * calls launchMCool2 once.
 */
package app.ui;

import com.zenvilor.micro.mcool.LauncherMIDlet;

import java.util.Timer;

public class AppController
{
	private SplashCanvas screen;
	public static LauncherMIDlet midlet;
	private Timer timer;
	private static RecordStore2 engine;
	private static boolean shuttingDown = false;

	public AppController(LauncherMIDlet midletInstance)
	{
		midlet = midletInstance;
	}

	public void start()
	{
		if (shuttingDown)
		{
			return;
		}
		TextUtils.setMidlet(midlet);
		// -1 means no language has been chosen yet; 0 asks Strings to pick one from the device
		// locale.
		if (-1 == Strings.getLanguage())
		{
			Strings.setLanguage(0);
		}
		Strings.loadUiLabels(Strings.getLanguage());
		screen = new SplashCanvas(this);
		TextUtils.getDisplay().setCurrent(screen);
		screen.repaint();
		screen.serviceRepaints();
		timer = new Timer();
		timer.schedule(new SplashTask(this), 2000L);
	}

	public void onExit()
	{
	}

	public void pause(boolean pauseState)
	{
		if (null != engine)
		{
			if (null != RecordStore2.activeSession)
			{
				if (RecordStore2.activeSession.startTime != 0L)
				{
					RecordStore2.activeSession.finish();
				}
			}
			engine.stop();
		}
		shuttingDown = false;
	}

	public final void stop()
	{
		if (null != timer)
		{
			timer.cancel();
			timer = null;
		}
		Strings.loadLanguage(Strings.getLanguage());
		shuttingDown = true;
		engine = new RecordStore2();
		engine.start();
		if (null != screen)
		{
			SplashCanvas canvas = screen;
			canvas.font = null;
			canvas.aboutImage = null;
			canvas.headerImage = null;
			canvas.bodyImage = null;
			canvas.splashImage = null;
			screen = null;
		}
	}

	public static void shutdown()
	{
		// Any exception here skips the remaining cleanup but not the launch step below.
		try
		{
			engine.stop();
			int idx = RecordStore2.workers.length - 1;
			while (idx >= 0)
			{
				if (null != RecordStore2.workers[idx])
				{
					RecordStore2.workers[idx].dispose();
					RecordStore2.workers[idx] = null;
				}
				idx--;
			}
			RecordStore2.workers = null;
			engine = null;
			TextUtils.releaseResources();
			System.gc();
		} catch (Exception ex)
		{
			ex.toString();
		}
		if (shuttingDown)
		{
			shuttingDown = false;
			midlet.launchMCool2();
			midlet = null;
		}
	}

}
