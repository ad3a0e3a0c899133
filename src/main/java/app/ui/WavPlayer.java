/*
 * Plays /res/type.wav through MMAPI on a background thread. play does nothing when
 * RecordStore2.soundSetting is 0. Otherwise it starts a thread that creates, realizes and starts a
 * player at full volume, then waits on the shared lock until stopped is set. stop closes the
 * player, sets stopped and wakes the waiting thread.
 */
package app.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class WavPlayer implements Runnable
{

	/**
	 * Static, so notifyAll wakes the waiting threads of every WavPlayer instance.
	 */
	private static Object lock = new Object();
	private Player player;
	private int loopCount;
	private String mimeTypes [] =
			{"audio/x-wav", "audio/x-wav"};
	private final String resourcePaths[] =
			{"/res/type.wav", "/res/type.wav"};
	private boolean stopped;
	private Thread playerThread;
	private int index;

	public WavPlayer()
	{
	}

	public final void stop()
	{
		if (null != player)
		{
			player.close();
			player = null;
		}
		stopped = true;
		synchronized (lock)
		{
			lock.notifyAll();
		}
		playerThread = null;
	}

	public final void play(int soundNum)
	{
		if (RecordStore2.soundSetting == 0)
		{
			return;
		}
		if (0 != index)
		{
			try
			{
				stopped = true;
				playerThread = null;
				Thread.sleep(100L);
				if (player != null)
				{
					player.close();
					player = null;
				}
				synchronized (lock)
				{
					lock.notifyAll();
				}
			} catch (Exception ex)
			{
			}
		}
		index = 0;
		// Passed to setLoopCount, so the clip plays once.
		loopCount = 1;
		if (null == playerThread)
		{
			playerThread = new Thread(this);
			stopped = false;
			playerThread.start();
			return;
		}
		// With a thread already present, the existing player is restarted instead of creating
		// another.
		if (null != player)
		{
			try
			{
				player.start();
				return;
			} catch (Exception ex)
			{
				return;
			}
		}
	}

	public final void run()
	{
		Player own = null;
		if (player == null)
		{
			try
			{
				try
				{
					player = Manager.createPlayer(getClass().getResourceAsStream(resourcePaths[index]),
					                              mimeTypes[index]);
					own = player;
					player.setLoopCount(loopCount);
				} catch (Exception ex)
				{
					if (player != null)
					{
						player.close();
						player = null;
					}
				}
				player.realize();
				VolumeControl volCtl = (VolumeControl) player.getControl("VolumeControl");
				if (null != volCtl)
				{
					volCtl.setLevel(100);
				}
				player.start();
			} catch (Exception ex)
			{
			}
		}
		while (!stopped)
		{
			try
			{
				synchronized (lock)
				{
					// The 100 ms timeout lets the loop recheck stopped even when no notify
					// arrives.
					lock.wait(100L);
				}
			} catch (Exception ex)
			{
			}
		}
		// A player created here after stop() ran is still held in the field; release it.
		if (null != own && own == player)
		{
			own.close();
			player = null;
		}
	}

}
