/*
 * Plays a WAV resource on a background thread. play starts a thread whose run creates, realizes
 * and starts a Player at full volume, then waits on the shared lock in 100 ms steps until stopped
 * is set; stop closes the player and wakes that wait. Nothing plays while Settings.soundSetting is
 * 0.
 */
package app.messaging;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A simple class to play sounds provided in the resources
 */
public final class SoundPlayer implements Runnable
{
	/**
	 * Static, so waits and wakes are shared by every instance.
	 */
	private static Object lock = new Object();
	private Player player;
	private boolean stopped;
	private int loopCount;
	private Thread thread;
	private final String[] resourcePaths = { "/res/type.wav",
			"/res/type.wav" };
	private int soundIndex;
	private String[] mimeTypes = { "audio/x-wav", "audio/x-wav" };

	public SoundPlayer()
	{
	}

	public final void stop()
	{
		if (null != this.player)
		{
			this.player.close();
			this.player = null;
		}

		this.stopped = true;

		synchronized (lock)
		{
			lock.notifyAll();
		}

		this.thread = null;
	}

	public final void play(int soundIndex)
	{
		if (Settings.soundSetting == 0)
			return;

		if (0 != this.soundIndex)
		{
			// stop an already playing sound
			try
			{
				this.stopped = true;

				this.thread = null;

				Thread.sleep(100);

				if (this.player != null)
				{
					this.player.close();
					this.player = null;
				}

				synchronized (lock)
				{
					lock.notifyAll();
				}
			}
			catch (Exception e)
			{
			}
		}

		// The field is set to 0 and loopCount to 1, so run plays the first resource once.
		this.soundIndex = 0;

		this.loopCount = 1;

		// A new thread starts only when none exists; otherwise an existing player is restarted.
		if (null == this.thread)
		{
			this.thread = new Thread(this);

			this.stopped = false;

			this.thread.start();
		}
		else if (null != this.player)
		{
			try
			{
				this.player.start();
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void run()
	{
		if (this.player == null)
		{
			try
			{
				try
				{
					this.player = Manager.createPlayer(this.getClass()
							.getResourceAsStream(resourcePaths[soundIndex]),
							mimeTypes[soundIndex]);

					this.player.setLoopCount(this.loopCount);
				}
				catch (Exception e)
				{
					if (player != null)
					{
						player.close();
						player = null;
					}
				}

				// If creation failed, player is null here and the resulting exception is caught by
				// the outer handler, so the thread goes straight to its wait loop.
				player.realize();

				VolumeControl volumeControl = (VolumeControl) player
						.getControl("VolumeControl");

				if (null != volumeControl)
				{
					volumeControl.setLevel(100);
				}

				player.start();
			}
			catch (Exception exception)
			{
			}
		}

		// The thread stays alive until stopped is set, polling every 100 ms so it also ends
		// without a notify.
		while (!stopped)
		{
			try
			{
				synchronized (lock)
				{
					lock.wait(100);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
