/*
 * Abstract base for a connection that runs on its own thread, with subclasses supplying login,
 * registration, messaging, status and command handling.
 */
package unnamed;

public abstract class ConnectionTask implements Runnable
{
    public boolean connected;
    public String host;
    public AccountForm listener;
    public String account;
    public Object lock;
    
    public ConnectionTask(final byte mode, final String host) {
        // Neither mode nor host is kept. The thread starts here, so run() can begin before any
        // subclass constructor body has run.
        this.lock = new Object(); (new Thread(this)).start();
    }
    
    public abstract boolean login(final String user, final String password);
    
    public abstract boolean register(final String user);
    
    public abstract void handleMessage(final BaseItem item);
    
    public abstract String describeCode(final int code);
    
    public abstract int getStatus();
    
    public abstract String readLine();
    
    public abstract boolean hasPending();
    
    public abstract void sendMessage(final String to, final String text);
    
    public abstract void setOnline(final boolean online);
    
    public abstract boolean sendCommand(final String command);
    
    public abstract void run();
}
