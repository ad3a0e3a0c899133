/*
 * Defines the contract a contact cache implements: online state, a numeric state, contact lookup
 * by index, adding, renaming and removing contacts, sending commands with a payload and attaching
 * a Connection handler. The constructor starts a thread on run() straight away, so run can begin
 * before a subclass constructor has finished and before setListener or setHandler have been
 * called. Subclass run code must therefore cope with its own fields and listener still being
 * unset. The lock, peerId and connected fields are left for subclasses; nothing here reads them.
 */
package app.messaging;

/**
 * This class is an abstract base of a contact cache. A thread running this
 * object is started when it is created.
 */
public abstract class ContactCache implements Runnable {
	public String title;
	
	protected String peerId;
	
	protected Object lock = new Object();
	
	protected boolean connected;
	
	/**
	 * Listener notified when new data is available.
	 */
	public ChatScreen listener;
	
	/**
	 * Sets what listener should be notified when a new data is available.
	 * @param chatscreen the listener
	 */
	public final void setListener(ChatScreen chatscreen) {
		listener = chatscreen;
	}
	
	/**
	 * Creates an instance of this class and starts its thread.
	 * @param endpointType not used
	 * @param cacheName not used
	 */
	public ContactCache(byte endpointType, String cacheName) {
		// Both constructor arguments are ignored; every construction starts one new thread running
		// this object.
		Thread thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Returns true if cache is online.
	 * @return true if cache is online
	 */
	public abstract boolean isOnline();
	
	/**
	 * Returns the state of the cache.
	 * @return state of cache
	 */
	public abstract int getState();
	
	/**
	 * Retrieves the contact information of this cache.
	 * @param contactId index of the contact
	 * @return contact details of the particular contact.
	 */
	public abstract String getContact(int contactId);
	
	/**
	 * Sends a command with its payload.
	 * @param command command id
	 * @param payload data sent with the command
	 */
	public abstract void sendMessage(String command, String payload);

	/**
	 * Sets the state of the cache
	 * @param connectionState new state of cache; true/online; false/offline
	 */
	public abstract void setOnline(boolean connectionState);
	
	/**
	 * Body of the thread started by the constructor.
	 */
	public abstract void run();
	
	/**
	 * Adds a new contact to the cache.
	 * @param contactId name associated with the contact
	 * @return true if successfully added to cache; false if otherwise
	 */
	public abstract boolean addContact(String contactId);
	
	/**
	 * Updates contact details of an existing contact in the cache.
	 * @param contactId name associated with the contact
	 * @param contactDetails data to be added to the existing contact
	 * @return true if contact details is successfully updated; false if otherwise
	 */
	public abstract boolean renameContact(String contactId, String contactDetails);
	
	/**
	 * Removes a contact from the cache.
	 * @param contactId name associated with the contact
	 * @return true if contact is successfully removed; false if otherwise
	 */
	public abstract boolean removeContact(String contactId);
	
	/**
	 * Returns the cache id.
	 * @return the cache id
	 */
	public abstract String getId();
	
	/**
	 * Sets the connection handler for this cache.
	 * @param pConnectionHandler the connection handler
	 */
	public abstract void setHandler(Connection pConnectionHandler);
}
