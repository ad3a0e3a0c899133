package unnamed;

/**
 * Holds pending and sent counts together with a MobileAccount created once per state.
 */
public final class SyncState
{
    
    /** Holds value of property pendingCount. */
    private int pendingCount = 0;
    
    /** Holds value of property sentCount. */
    private int sentCount = 0;
    
    /** Holds value of property stats. */
    private MobileAccount stats = new MobileAccount();
    
    public SyncState()
    {
    }
    
    /** Getter for property pendingCount.
     * @return Value of property pendingCount.
     */
    public final int getPendingCount()
    {
        return this.pendingCount;
    }
    
    /** Getter for property stats.
     * @return Value of property stats.
     */
    public final MobileAccount getStats()
    {
        // Returns the same instance each call, so changes made through it persist in this state.
        return this.stats;
    }
    
    /** Getter for property sentCount.
     * @return Value of property sentCount.
     */
    public final int getSentCount()
    {
        return this.sentCount;
    }
    
    /** Setter for property pendingCount.
     * @param pendingCount New value of property pendingCount.
     */
    public final void setPendingCount(int pendingCount)
    {
        this.pendingCount = pendingCount;
    }
    
    /** Setter for property sentCount.
     * Also sets pendingCount to the same value.
     * @param sentCount New value of property sentCount.
     */
    public final void setSentCount(int sentCount)
    {
        // This overwrites pendingCount. A different pending count must be set after this call, not
        // before.
        this.sentCount = sentCount;
        this.pendingCount = sentCount;
    }
    
}
