/*
 * Runs queued Event2 commands one at a time, in order, on one background thread. enqueue appends
 * to a linked list under queueLock and wakes the worker, which takes the head. Type 0 POSTs to a
 * URL and hands the body or the exception to an ImageCache; type 1 invokes a RemoteCall and hands
 * its result or exception to a ResultCallback. Each network operation is wrapped in
 * listener.postReload and postRefresh.
 */
package unnamed;

import com.zenvilor.micro.service.ResultCallback;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkQueue
  implements Runnable
{
  /**
   * Created by the first getInstance; later calls return it and ignore their argument.
   */
  private static NetworkQueue instance;
  private final Object queueLock = new Object();
  /**
   * Head of a list chained through next, read and changed only under queueLock.
   */
  private Event2 queueHead;
  /**
   * Volatile so the loop sees stop's null. A thread that no longer matches this field leaves the
   * loop.
   */
  private volatile Thread worker;
  private boolean running;
  private AppController listener = null;

  public static NetworkQueue getInstance(AppController l)
  {
    if (instance == null) {
      instance = new NetworkQueue(l);
    }
    return instance;
  }

  private NetworkQueue(AppController l) {
    this.listener = l;
    this.running = false;
  }

  /**
   * Walks to the tail on each call, so events run in the order they were added.
   */
  public final void enqueue(Event2 event)
  {
    synchronized (this.queueLock) {
      if (this.queueHead == null) {
        this.queueHead = event;
      } else {
        Event2 currentEvent = this.queueHead;
        while (currentEvent.next != null) {
          currentEvent = currentEvent.next;
        }
        currentEvent.next = event;
      }
      this.queueLock.notifyAll();
    }
  }

  /**
   * After stop, start makes a new thread, and the old one exits at its next check because worker
   * no longer refers to it.
   */
  public final void start() {
    if (this.running) {
      return;
    }

    this.running = true;
    this.worker = new Thread(this);
    this.worker.start();
  }

  public final void stop() {
    this.running = false;
    this.worker = null;
  }

  public final void run() {
    while (this.running && this.worker == Thread.currentThread()) {
      Event2 commandEvent = null;
      synchronized (this.queueLock) {
        // The 200 ms cap rechecks running and worker even without a notify. worker is checked
        // again after the wait, so a stopped thread takes nothing.
        if (this.queueHead == null) {
          try {
            this.queueLock.wait(200L); } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }

        if (this.queueHead != null && this.worker == Thread.currentThread()) {
          commandEvent = this.queueHead;
          this.queueHead = this.queueHead.next;
        }
      }

      if (commandEvent != null) {
        switch (commandEvent.type) {
        case 0:
          byte[] res = null;
          Exception ex = null;
          try {
            // The data is the URL string. A failed fetch still calls back, with a null result and
            // the exception.
            res = fetchData((String)commandEvent.data);
          } catch (Exception ex2) {
            ex2.printStackTrace();
            ex = ex2;
          }
          try
          {
            ((ImageCache)commandEvent.listener).onDataLoaded(res,
              commandEvent.context,
              ex);
          }
          catch (Exception ex2) {
            System.out.println("Uncaught exception in NetowrkQueue");
            ex2.printStackTrace();
          }
          break;
        case 1:
          RemoteCall command = (RemoteCall)commandEvent.data;

          if (this.listener != null) {
            try {
              this.listener.postReload();
            }
            catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }

          Object response = null;
          try
          {
            // An exception becomes the response object itself, so the callback must check its
            // type.
            response = command.target.invokeRemote(
              command.method,
              command.args);
          } catch (Exception ex2) {
            response = ex2;
          }

          if (this.listener != null) {
            try {
              this.listener.postRefresh();
            }
            catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }

          // Other listeners get no result; unknown event types are dropped.
          if ((commandEvent.listener instanceof ResultCallback)) {
            try
            {
              ((ResultCallback)commandEvent.listener).onResult(
                response, commandEvent.context);
            }
            catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Returns the body on status 200 and null on any other status. Thrown errors reach the caller
   * unchecked, after the finally block has closed the stream and connection and called
   * postRefresh.
   */
  private byte[] fetchData(String address)
  {
    HttpConnection conn = null;
    InputStream in = null;
    try
    {
      String url = address.trim();

      if (this.listener != null) this.listener.postReload();
      try
      {
        // Mode 3 is Connector.READ_WRITE.
        conn = (HttpConnection)Connector.open(url, 3);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Disposition", "form-data");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        int response = conn.getResponseCode();

        if (response == 200) {
          in = conn.openInputStream();

          byte[] block = new byte[500];

          int index = 0;
          byte[] b = new byte[1];

          // Reads byte by byte, growing the buffer in steps of 500.
          while (in.read(b, 0, 1) != -1) {
            block[index] = ((byte)(0xFF & b[0]));
            ++index;
            if (index == block.length) {
              byte[] block2 = new byte[block.length + 500];
              System.arraycopy(block, 0, block2, 0, index);
              block = block2;
            }
          }
          // Trims to the exact length: 1234 bytes grow the buffer to 1500, which is then copied to
          // 1234. An empty body gives a zero-length array.
          if (index < block.length) {
            byte[] newsize = new byte[index];

            System.arraycopy(block, 0, newsize, 0, index);
            block = newsize;
          }

          byte[] result = block;
          System.gc();
          return result;
        }
        System.out.println("Server Responded with error: " + response);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) { }
        }
        if (conn != null) {
          try {
            conn.close();
          }
          catch (Exception e) {
          }
        }
        if (this.listener != null) this.listener.postRefresh(); }
      return null;
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  // Rethrows any throwable without the caller having to declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    throw (T) t;
  }
}
