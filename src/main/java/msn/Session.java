package msn;

/**
 * Generic transport definition. Logs the user in and out and sends plain
 * text instant messages. 
 *
 */
public abstract class Session implements Runnable {

    protected String password;
    public String userName;
    public ChatController handler;
    protected Object lock = new Object();

    /**
     * The thread starts inside the base constructor, so run() can begin before the subclass fields
     * are initialised.
     */
    public Session() {
        new Thread(this).start();
    }

    /**
     * Login the user
     */
    public abstract boolean login(String user);

    /**
     * Logout the user
     */
    public abstract boolean logout(String user);

    /**
     * Process a received chat message
     */
    public abstract void onMessage(Message msg);

    public abstract String getField(int code);

    public abstract int getStatus();

    public abstract String getDisplayName();

    public abstract boolean isConnected();

    public abstract void sendMessage(String user, String message);

    public abstract void setOnline(boolean on);

    public abstract boolean addContact(String email);

    public abstract void run();
}
