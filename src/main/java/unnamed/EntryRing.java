/*
 * A ring of ListNode entries around a sentinel head, where head.previous is the first entry and
 * head.next the last. Entries link toward the end through their previous field, so walking from
 * head.previous along previous visits first to last. The ring is empty when head points to itself
 * both ways.
 */
package unnamed;

public final class EntryRing {
    private ListNode head;

    public EntryRing() {
        // The sentinel starts linked to itself, so adding nodes and testing for empty need no null
        // checks.
        head = new ListNode(this, "head", null, null);
        head.previous = head.next = head;
    }

    public final ListNode getFirst() {
        ListNode first = head.previous;
        return first == head ? null : first;
    }

    public final ListNode getLast() {
        ListNode last = head.next;
        return last == head ? null : last;
    }

    /**
     * Splices an existing node in as the new first entry; its old links are overwritten, not
     * unlinked.
     */
    public final ListNode linkFirst(ListNode node) {
        node.previous = head.previous;
        node.next = head;
        node.next.previous = node;
        node.previous.next = node;
        return node;
    }

    public final ListNode addFirst(final Object o) {
        ListNode node = new ListNode(this, o, head.previous, head);
        node.next.previous = node;
        node.previous.next = node;
        return node;
    }

    public final ListNode addLast(final Object o) {
        ListNode node = new ListNode(this, o, head, head.next);
        node.next.previous = node;
        node.previous.next = node;
        return node;
    }

    public final void clear() {
        // The loop ends only once unlink detaches the node, so that getLast returns something
        // else.
        for(ListNode node = getLast(); node != null; node = getLast()) {
            node.unlink();
        }

        head.previous = head.next = head;
    }

    public final String toString() {
        ListNode node = head.previous;
        StringBuffer buffer = new StringBuffer();

        // Each entry gets a trailing ", ", and an empty ring gives an empty string.
        while(node != head) {
            buffer.append(node.toString()).append(", ");
            node = node.previous;
        }

        return buffer.toString();
    }
}
