package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import msn.AppUtil;
import msn.Session;

public final class PacketReader extends Thread {

    private static volatile boolean active = false;

    MspSession listener;

    // Reading data
    private byte[] header = new byte[8];
    // Buffering data
    private byte[] buffer;
    private volatile boolean stopped;
    private int bufferStart, bufferEnd;
    //
    private DataInputStream input;
    // time the current connection attempt started
    private static volatile long lastStart = 0L;

    /**
     * <p>The PacketReader constructor creates a buffer,
     * sets the input and starts reading. A monitor thread
     * calls checkTimeout and expireRequests periodically.
     */
    public PacketReader(MspSession listener, DataInputStream input) {

        bufferStart = 0;
        bufferEnd = 0;

        this.listener = listener;
        this.input = input;

        buffer = new byte[1024];

        this.start();
        new Thread(new ReaderMonitor(this)).start();

    }

    /*
     ** We need an accessor to the stop property because of the way
     ** the ReaderMonitor runs
     */
    static boolean isStopped(PacketReader line) {

        return line.stopped;
    }

    /**
     * Reports a session error when the current connection
     * attempt has been active for two minutes.
     */
    public final void checkTimeout() {

        long elapsed = System.currentTimeMillis();

        if (active && (elapsed - lastStart) >= 120000L) {

            active = false;

            // check whether it is a system error
            if (-1 == MspSession.probeAdServer()) {

                ((Session) listener).handler.postEvent((byte) 18,
                        new Integer(2001));

                return;

                // the internet connection is active
            } else {

                AppUtil.logEncoded(CommandEncoder.getSessionKey());

                ((Session) listener).handler.postEvent((byte) 18,
                        new Integer(2007));
                return;
            }
        }
    }

    /**
     * Removes the requests that waited 30 seconds without
     * a reply; timed-out conversation updates are retried.
     */
    public final void expireRequests() {

        Vector queue;
        CommandEncoder enc, next;
        OutgoingQueue[] delivery;
        long now = 0, elapsed = 0;

        queue = listener.getConversationList();

        if (null != queue && queue.size() > 0) {
            for (int i = queue.size() - 1; i >= 0; --i) {

                enc = (CommandEncoder) queue.elementAt(i);
                elapsed = System.currentTimeMillis();

                if (elapsed - enc.getStartTime() < 30000L) {
                    continue;
                }


                // Verify what type of data has timed out
                switch (enc.getMode() ) {

                    // This is an outgoing message
                    case 9:
                        next = enc;
                        switch (next.getMode() ) {

                            // The command was an update
                            case 9:
                                delivery = ((Session) listener).handler.getQueues();

                                for (int idx = 0; idx < delivery.length; ++idx) {
                                    // retry while fewer than 3 attempts were made
                                    if (null != delivery[idx] && delivery[idx].getAttempts() < 3 && delivery[idx].payload.equals((next.getItem() ).getDisplayName())) {

                                        delivery[idx].incrementAttempts();
                                        delivery[idx].setClosed(false);
                                        listener.openConversation(delivery[idx]);
                                    }
                                }
                                break;
                        }
                        break;
                }

                queue.removeElementAt(i);
            }

            listener.setSentQueue(queue);
        }
    }

    /**
     * This method is used to stop the thread that process the events
     * Including the unblocking associated with the socket read operation
     */
    public final void stopReading() {

        stopped = true;
    }

    public static void activate() {

        try {

            lastStart = System.currentTimeMillis();

        } catch (Exception e) {

            e.printStackTrace();
        }

        active = true;
    }

    public static void deactivate() {

        active = false;
    }

    /**
     * Fills the array from the given offset.
     * @param bytes destination array
     * @param offset first position to fill
     * @return false if the reader was stopped first
     * @throws java.io.IOException 
     */
    private boolean readFully(byte[] bytes, int offset)
            throws IOException {

        int pos;
        int bytesWanted;
        int bytesRead;
        int bufferAvailable;
        int available;

        for (pos = offset; !stopped; pos += bytesRead) {

            bytesWanted = bytes.length - pos;
            bufferAvailable = bufferEnd - bufferStart;

            if (bufferAvailable >= bytesWanted) {

                System.arraycopy(buffer, bufferStart, bytes, pos, bytesWanted);
                bufferStart += bytesWanted;
                bytesRead = bytesWanted;

                if (bufferStart == bufferEnd) {

                    bufferEnd = bufferStart = 0;
                }

            } else if (bufferAvailable > 0) {

                System.arraycopy(buffer, bufferStart, bytes, pos, bufferAvailable);
                bufferStart = bufferEnd = 0;
                bytesRead = bufferAvailable;

            } else {

                bufferEnd = bufferStart = 0;
                bytesRead = 0;
            }

            if (pos + bytesRead >= bytes.length) {

                return true;
            }

            if (stopped) {
                break;
            }

            available = input.available();

            if (stopped) {
                break;
            }

            if (available <= 0) {

                try {

                    Thread.sleep(100);

                } catch (InterruptedException e) {
                }

                available = 1;
            }

            if (stopped) {
                break;
            }

            available = available > buffer.length ? buffer.length : available;
            bufferEnd = input.read(buffer, 0, available);

            if (bufferEnd < 0) {

                bufferEnd = 0;
                throw new EOFException("End of stream");
            }
        }

        return false;
    }

    /**
     * Reads the rest of a packet whose header is in the header
     * array, growing the packet as its data arrives.
     * @param length total packet length, header included
     * @return the packet, or null if the reader was stopped first
     * @throws java.io.IOException 
     */
    private byte[] readPacket(int length)
            throws IOException {

        if (length < 8) {

            throw new IOException("Bad MSP header");
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 8 + buffer.length));
        data.write(header, 0, 8);

        byte[] chunk = new byte[buffer.length];

        for (int remaining = length - 8; remaining > 0; remaining -= chunk.length) {

            if (remaining < chunk.length) {

                chunk = new byte[remaining];
            }

            if (!readFully(chunk, 0)) {

                return null;
            }

            data.write(chunk, 0, chunk.length);
        }

        return data.toByteArray();
    }

    public final void run() {

    	byte[] bytes;
    	int length;
    	Packet packet;
    	boolean exception = false;

    	while (!stopped) {

    		try {

    			if (readFully(header, 0)) {

    				if (((int) header[0] & 0xff) == 0xf1
    						&& ((int) header[1] & 0xff) == 0x02
    						&& ((int) header[2] & 0xff) == 0x04
    						&& ((int) header[7] & 0xff) == 0x00) {

    					length = ((int) header[6] & 0xff) << 24;
    					length += ((int) header[5] & 0xff) << 16;
    					length += ((int) header[4] & 0xff) << 8;
    					length += ((int) header[3] & 0xff);

    					if (length <= 0) {

    						bytes = null;

    					} else {

    						bytes = readPacket(length);
    					}

    				} else {

    					throw new IOException("Bad MSP header");
    				}

    			} else {

    				bytes = null;
    			}

    			if (bytes == null) {

    				try {

    					Thread.sleep(100);

    				} catch (InterruptedException e) { }

    				continue;
    			}

    			/*
    			 * Forward the packet if it is valid.
    			 */
    			packet = new Packet(bytes);

    			if (packet.isValid()) {

    				listener.handlePacket(packet);
    			}

    		}catch (Throwable e) {

    			if (!stopped) {

    				exception = true;
    			}
    		}

    		// If we catch an exception, kill the reader.
    		if (exception && !stopped) {

    			stopped = true;

    			listener.clearAccount();
    		}
    	}
    }
}
