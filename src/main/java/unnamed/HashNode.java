package unnamed;

/**
 * A RecordStoreCache entry: the value (null until read from the store), its record size in hash,
 * its nodes in the access ring (newer) and the age ring (older), and how often get returned it.
 */
public final class HashNode {
    public Object value;
    public final int hash;
    public ListNode newer;
    public ListNode older;
    public int hits;

    public HashNode(Object value, int hash) {
        this.value = value;
        this.hash = hash;
    }
}
