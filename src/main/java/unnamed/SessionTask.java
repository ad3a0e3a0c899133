/*
 * Abstract base for a session worker that runs on its own thread; subclasses supply run and the
 * connect, request, item and status operations, sharing connection state through the public
 * fields.
 */
package unnamed;

public abstract class SessionTask implements Runnable
{
	public boolean connected;
	public SessionListener listener;
	public Object lock = new Object();
	public String statusText;
	public String serverUrl;
	
	/**
	 * The thread starts here, so run may begin before a subclass constructor has finished.
	 */
	public SessionTask(byte version, String type) {
		(new Thread(this)).start();
	}
	public abstract void run();
	
	public abstract boolean connect(String url, String session);
	
	public abstract int getStatus();
	
	public abstract boolean removeItem(String key);
	
	public abstract void onResponse(Response response);
	
	public abstract boolean isBusy();
	
	public abstract String getServerId();
	
	public abstract void setRunning(boolean value);
	
	public abstract void sendRequest(java.lang.String what, java.lang.String type);
	
	public abstract java.lang.String getErrorText(int code);
	
	public abstract boolean addItem(String key);
}
