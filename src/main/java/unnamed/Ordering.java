package unnamed;

/**
 * Orders two objects: negative when a comes first, positive when b comes first, 0 when equal.
 */
public interface Ordering {

    public int compare(Object a, Object b);
}
