package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the server's packets from the socket an MsnSession opened and hands each parsed one to
 * processDocument. A read failure makes the session reconnect from this thread.
 */
public final class SessionReader extends Thread
{
	private static volatile boolean armed = false;
	// time the awaited reply was asked for
	private static volatile long armedAt = 0L;

	private MsnSession session;
	private DataInputStream input;
	private byte[] header = new byte[8];
	private volatile boolean stopped;

	public SessionReader(MsnSession session, DataInputStream input)
	{
		this.session = session;
		this.input = input;
		this.start();
	}

	/**
	 * Starts waiting for a reply; with none after two minutes the session stops.
	 */
	public static void armTimeout()
	{
		armedAt = System.currentTimeMillis();
		armed = true;
	}

	public static void disarmTimeout()
	{
		armed = false;
	}

	public final void close()
	{
		stopped = true;
	}

	private void checkTimeout()
	{
		if (armed && System.currentTimeMillis() - armedAt >= 120000L)
		{
			armed = false;
			session.stopWithReason(39);
		}
	}

	// Fills bytes from the stream; false once stopped. With nothing there it waits on one byte, so
	// the end of the stream is seen; close() is seen once disconnect closes the stream.
	private boolean readFully(byte[] bytes) throws IOException
	{
		int pos = 0;
		while (pos < bytes.length)
		{
			if (stopped)
			{
				return false;
			}
			if (input.available() <= 0)
			{
				checkTimeout();
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
			int read = input.read(bytes, pos, Math.max(1, Math.min(input.available(), bytes.length - pos)));
			if (read == -1)
			{
				throw new IOException("closed");
			}
			pos += read;
		}
		return true;
	}

	public final void run()
	{
		while (!stopped)
		{
			try
			{
				if (!readFully(header))
				{
					break;
				}
				if ((header[0] & 0xff) != 0xf1 || header[1] != 2 || header[2] != 4 || header[7] != 0)
				{
					throw new IOException("Bad MSP header");
				}
				int length = (header[3] & 0xff) | (header[4] & 0xff) << 8 | (header[5] & 0xff) << 16
						| (header[6] & 0xff) << 24;
				if (length < 8)
				{
					throw new IOException("Bad MSP header");
				}
				byte[] rest = new byte[length - 8];
				if (!readFully(rest))
				{
					break;
				}
				ByteArrayOutputStream packet = new ByteArrayOutputStream(length);
				packet.write(header, 0, 8);
				packet.write(rest, 0, rest.length);
				WbxmlDocument document = new WbxmlDocument(packet.toByteArray());
				if (document.parse())
				{
					session.processDocument(document);
				}
			}
			catch (Throwable e)
			{
				if (!stopped)
				{
					stopped = true;
					session.reconnect();
				}
			}
		}
	}
}
