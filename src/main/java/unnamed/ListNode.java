package unnamed;

/**
 * A node of an EntryRing holding one value; lastUsed is the time stamp RecordStoreCache keeps with
 * it.
 */
public final class ListNode {
    public ListNode previous;
    public ListNode next;
    public Object value;
    public long lastUsed;
    private final EntryRing ring;

    public ListNode(EntryRing ring, Object value, ListNode previous, ListNode next) {
        this.ring = ring;
        this.value = value;
        this.previous = previous;
        this.next = next;
    }

    /**
     * Takes the node out of its ring by joining its neighbours.
     */
    public final void unlink() {
        previous.next = next;
        next.previous = previous;
        previous = next = null;
    }

    public final String toString() {
        return String.valueOf(value);
    }
}
