/*
 * STAND-IN SERVER, not part of the program. A plain local stand-in for the carrier's web services
 * (subscriber number, service list / update check, messenger authorize) and for the messenger
 * gateway (SOCKS5 + packet protocol), so the program can be run and tested with no outside network.
 *
 * One port serves everything: a connection whose first byte is 0x05 is a SOCKS5 client (the
 * messenger socket, see Gateway); anything else is an HTTP request, sent proxy style with an
 * absolute URI because the program's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 * (see CarrierPages).
 *
 * Start from the command line (port, data directory):
 *   java -cp target/test-classes:target/classes:<deps> standin.StandInServer 8090 stubs/data
 * Start and stop in a test:
 *   StandInServer server = StandInServer.start(0, new File("stubs/data"));  // 0 = any free port
 *   int port = server.getPort();   // then System properties http.proxyHost=127.0.0.1, http.proxyPort=port
 *   ...
 *   server.lastAuthorizeHeaders(); // the statistics headers the messenger sent on its last authorize
 *   server.stop();
 * A test that changes data should copy stubs/data to a temporary directory and start on that.
 * The messenger's accounts and contact-list changes live in memory: a new start() begins afresh.
 * The data files (plain text, read again on every request, so edits take effect at once) are
 * described in stubs/data/README.md.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class StandInServer
{
    private final ServerSocket serverSocket;
    private final File dataDir;
    private final Thread acceptThread;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean running = true;

    final CarrierPages carrier;
    final Gateway gateway;

    private StandInServer(int port, File dataDir) throws IOException
    {
        this.dataDir = dataDir;
        this.serverSocket = new ServerSocket();
        this.serverSocket.setReuseAddress(true);
        this.serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.gateway = new Gateway(this);
        this.carrier = new CarrierPages(this);
        this.acceptThread = new Thread(new Runnable() {
            public void run() { acceptLoop(); }
        }, "stand-in accept " + getPort());
        this.acceptThread.setDaemon(true);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) with data from dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException
    {
        StandInServer server = new StandInServer(port, dataDir);
        server.acceptThread.start();
        log("stand-in server listening on 127.0.0.1:" + server.getPort() + ", data " + dataDir.getAbsolutePath());
        return server;
    }

    public static StandInServer start(int port, String dataDir) throws IOException
    {
        return start(port, new File(dataDir));
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public File getDataDir()
    {
        return dataDir;
    }

    /**
     * The X-* headers of the latest messenger authorize request: X-Subno, X-Version, X-Pid and the
     * client's usage statistics (X-Txid, X-L-Status, X-D-Status, X-Account, X-Time-Stamp,
     * X-Out-Msg-Size, X-Out-Msg-Num, X-In-Msg-Size, X-In-Msg-Num, X-Counter) when it sent them.
     */
    public java.util.Map<String, String> lastAuthorizeHeaders()
    {
        return gateway.lastAuthorizeHeaders();
    }

    /** Closes the listening socket and every open connection; signed-in sessions end. */
    public void stop()
    {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        Socket[] sockets;
        synchronized (open) { sockets = open.toArray(new Socket[0]); }
        for (Socket s : sockets) {
            try { s.close(); } catch (IOException ignored) { }
        }
        gateway.shutdown();
        try { acceptThread.join(2000); } catch (InterruptedException ignored) { }
    }

    private void acceptLoop()
    {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
                break;
            }
            open.add(socket);
            Thread t = new Thread(new Runnable() {
                public void run() { serve(socket); }
            }, "stand-in conn " + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket socket)
    {
        try {
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            if (first < 0) return;
            in.reset();
            if (first == 0x05) {
                gateway.serveSocks(socket, in);
            } else {
                carrier.serve(socket, in);
            }
        } catch (SocketException e) {
            // closed by the other side or by stop()
        } catch (Exception e) {
            if (running) {
                log("connection error: " + e);
                e.printStackTrace();
            }
        } finally {
            open.remove(socket);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    static void log(String text)
    {
        System.err.println("[stand-in] " + text);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2) {
            System.err.println("usage: standin.StandInServer PORT DATA_DIR   (e.g. 8090 stubs/data)");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), new File(args[1]));
        Thread.currentThread().join();
    }
}
