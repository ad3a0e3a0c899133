package msn;

/**
 * this is the class that holds message that are in the message store.
 */
final class MessageEntry {

    /**
     * a readable String title
     */
    private String title;
    /**
     * object this MessageEntry refers to.
     * This can be null.
     */
    private Object payload;
    public int priority;
    /**
     * the current progress of receiving or sending the messages,
     * -1 if no progress is available yet
     */
    private int progress = -1;
    public int status;
    /**
     * the internal name for this message
     */
    private String name;
    private int startIndex;
    private int endIndex;
    public boolean ready = false;
    public int attempts;

    /**
     * The indices have no setters, so they stay fixed after construction.
     */
    MessageEntry(final int startIndex, final int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * String title for msg
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Object payload for msg
     * @return the payload
     */
    public final Object getPayload() {
        return payload;
    }

    /**
     * Get an int value for progress to send to listeners.
     * @return the value for progress, or -1 if no progress value has been set
     */
    public final int getProgress() {
        return progress;
    }

    /**
     * Returns the name
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the end index
     * @return the end index
     */
    public final int getEndIndex() {
        return endIndex;
    }

    /**
     * Returns the start index
     * @return the start index
     */
    public final int getStartIndex() {
        return startIndex;
    }

    /**
     * Whether the progress lies between 0 and 100.
     * @return true for a valid progress value
     */
    public final boolean isProgressValid() {
        // Rejects the -1 "no progress" marker and any value above 100.
        return progress <= 100 && progress >= 0;
    }

    /**
     * Set the 2 names to a string
     * @param name
     * @param title
     */
    public final void setNames(String name, String title) {
        this.name = name;
        this.title = title;
    }

    /**
     * set a new payload
     * @param payload
     */
    public final void setPayload(Object payload) {
        this.payload = payload;
    }
} //end of class MessageEntry

// ##### end class MessageEntry
