/*
 * Runs a reader thread that pulls framed binary packets off a DataInputStream, checks each 8-byte
 * header, builds a ServiceRecord from the packet and hands records that parse to
 * SessionManager.handleResponse. The constructor also starts a WatchdogTask thread that calls
 * checkTimeout and retryPendingRequests; both loops end once stopRequested is set. A read or parse
 * failure sets stopRequested and calls reconnect once, so this reader never resumes.
 * markRequestSent and clearWaiting drive the static reply timer that checkTimeout reads.
 */
package xmsn.model;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import app.messaging.TextUtil;

/**
 * Background thread that reads binary MSP messages from the input stream,
 * parses them into ServiceRecord objects, and passes them to the connection handler.
 */
public final class HttpProxy extends Thread {
	/**
	 * Checked between the steps of fillBuffer and by WatchdogTask; once set to true it is never
	 * reset.
	 */
	private volatile boolean stopRequested;
	SessionManager connection;
	private DataInputStream input;
    /**
     * bytesBuffered and readPos mark the unread bytes in buffer; both drop to 0 once it is
     * drained.
     */
    private int bytesBuffered;
	private int readPos;
	private byte[] buffer;
    private byte[] header = new byte[8];

    /**
     * Static, so shared by all readers: the time of the last sent request and whether a reply is
     * still awaited.
     */
    private static volatile long lastRequestTime = 0;
    private static volatile boolean waitingForReply = false;

    public HttpProxy(SessionManager manager, DataInputStream inputStream) {
        stopRequested = false;
        connection = manager;
        input = inputStream;
        buffer = new byte[1024];
        // The reader thread starts before the watchdog, and both share this object's
        // stopRequested.
        start();
        WatchdogTask task = new WatchdogTask(this);
        Thread watchdogthread = new Thread(task);
        watchdogthread.start();
    }

    /** Requests the reader thread to stop. */
    public final void requestStop() {
        stopRequested = true;
    }

    /**
     * Fills target from index i to its end, first from leftover bytes in buffer and then from the
     * stream. Returns false if a stop is requested part-way and throws EOFException at end of
     * stream.
     */
    private boolean fillBuffer(byte[] target, int i) throws IOException {
        int j = i;
        do {
            if (stopRequested) {
                return false;
            }
            int k = target.length - j;
            int l = (bytesBuffered - readPos) ;
            if (l >= k) {
                System.arraycopy(buffer,readPos, target, j, k);
                readPos += k ;
                if (readPos == bytesBuffered) {
                	bytesBuffered = 0;
                	readPos = 0;
                }                   
                j += k;
            } else if (l > 0) {
                System.arraycopy(buffer, readPos, target, j, l);
                j += l ;
                readPos =  0 ;
                bytesBuffered = 0 ;
            } else {
                readPos =  0 ;
                bytesBuffered = 0 ;
            }
            if (j >= target.length) {
                return true;
            }
            if (stopRequested) {
                return false;
            }
            int available = input.available();
            if (stopRequested) {
                return false;
            }
            // With nothing available it sleeps 100 ms and then asks for 1 byte, so the read below
            // waits for at least one byte instead of spinning. Reads are capped at the 1024-byte
            // buffer.
            if (available <= 0) {
                try {
                    sleep(100L);
                } catch (InterruptedException ignored) {
                }
                available = 1;
            }
            if (stopRequested) {
                return false;
            }
            if (available > buffer.length) {
                available = buffer.length;
            }
            bytesBuffered = input.read(buffer, 0, available);
            if (bytesBuffered < 0) {
                bytesBuffered = 0;
                throw new EOFException("End of stream");
            }
        } while (true);
    }

    public final void run() {
    	boolean errornoted ;
    	
        do {
        	errornoted = false ;
            try {
                if (stopRequested) {
                    break;
                }
                byte packet[] = null;
                if (fillBuffer(header, 0)) {
                    // Header bytes 0, 1, 2 and 7 must hold fixed values. Bytes 3 to 6 are the
                    // packet length, least significant first, so 0x10 0 0 0 gives 16.
                    if ((header[0] & 0xff) != 241 || (header[1] & 0xff) != 2 || (header[2] & 0xff) != 4 || (header[7] & 0xff) != 0) {
                        throw new IOException("Bad MSP header");
                    }
                    int packetlength = ((header[6] & 0xff) << 24) + ((header[5] & 0xff) << 16) +
                        ((header[4] & 0xff) << 8) + (header[3] & 0xff);
                    // The length covers the whole packet, header included: the body is read into
                    // offset 8 onward and the header is copied in front. A zero length leaves
                    // packet null, and the loop sleeps and retries.
                    if (packetlength > 0) {
                        byte data[] = new byte[packetlength];
                        if (fillBuffer(data, 8)) {
                            System.arraycopy(header, 0, data, 0, 8);
                            packet = data;
                        }
                    }
                }
                if (packet == null) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }
                    continue;
                }
                ServiceRecord servicerecord = new ServiceRecord(packet);
                if (servicerecord.parseRecord()) {
                	connection.handleResponse(servicerecord);
                }
            } catch (Throwable th) {
                if (!stopRequested) {
                	errornoted = true ;
                }
            }
            
            if (errornoted && !stopRequested ) {
            	// Setting stopRequested first means reconnect is called only once, and the
            	// watchdog thread stops as well.
            	stopRequested = true  ;
            	connection.reconnect();
            }
        } while (true);
    }

    /**
     * Marks that a request has been sent and records when it was sent.
     */
    public static void markRequestSent() {
        try {
            lastRequestTime = System.currentTimeMillis(); //record when request was sent
        } catch (Exception e) {
            e.printStackTrace();
        }
        waitingForReply = true;
    }
    
    /**
     * After 120000 ms with no clearWaiting call, the wait is cleared and message 18 is sent, with
     * 2001 if probeServer returns -1 and with 2007 otherwise. It fires at most once per
     * markRequestSent.
     */
    public final void checkTimeout() {
    	long currentTime = System.currentTimeMillis() ;
        if (waitingForReply) {
            if (currentTime - HttpProxy.lastRequestTime  >= 120*1000) { //no reply within two minutes
                waitingForReply = false;
                 
                if (-1 == SessionManager.probeServer()) {
                    connection.sender.sendMessage((byte) 18, new Integer(2001));
                } else {
                	TextUtil.base64AndLog(RequestBuilder.getSecondKey());
                    connection.sender.sendMessage((byte) 18, new Integer(2007));
                }

                  return;
            }
        }
        return;  // if not waiting for a reply or if wait time hasn't expired, do nothing.
    } 
	 

    public static void clearWaiting() {
    	waitingForReply = false;
    }


	/**
	 * Walks the sent commands backwards so that removing one does not skip the next. Every command
	 * older than 30 s is dropped. For type 9, each buddy whose payload equals the command item's
	 * text and whose send count is below 3 has that count raised, is released from hold and is
	 * rejoined, so this method rejoins a given buddy at most three times.
	 */
	public final void retryPendingRequests() {
        long currentTime = 0;
        
        Vector vector = connection.getSentCommands();
        if (null != vector && vector.size()>0) {
        	for (int commandindex = vector.size() - 1; commandindex >= 0; commandindex--) {
        		RequestBuilder command = (RequestBuilder)vector.elementAt(commandindex);
        		currentTime = System.currentTimeMillis();
        		long waittime = currentTime - command.getTime();// how long this request outstanding?
        		if (waittime >= 30000) { //if request outstanding for 30 secs

        			switch (command.getType() ) {
        				case 9:
        				Buddy buddy;
        				Buddy buddies[] = connection.sender.getBuddies();
        				for (int i = 0; i < buddies.length; i++) {
        					buddy = buddies[i];
        					if (null != buddy) {
        						if ((buddy.getSendCount()<3) && ((buddy).payload.equals(command.getItem().getText()) ) ) {
        							(buddy).incrementSendCount();
        							(buddy).setHeld(false);
        							connection.rejoinChat(buddy);
        						} 
        					}
        				}
        				break;
        			}
        			// drop the timed-out request
        			vector.removeElementAt(commandindex);
        		}
        	}
        	connection.setSentCommands(vector); // store for later use.
        }
	}

	/**
	 * Lets WatchdogTask read the private stop flag.
	 */
	static boolean isStopRequested(HttpProxy reader) {
		return reader.stopRequested;
	}
}
