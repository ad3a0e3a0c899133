/*
 * Holds a current and a pending int plus its own Service, and setValue writes the same number to
 * both ints.
 */
package unnamed;

public final class ValueHolder
{
    public int value;
    public int pendingValue;
    public Service buffer;
    
    public ValueHolder() {
        this.value = 0;
        this.pendingValue = 0;
        this.buffer = new Service();
    }
    
    public final void setValue(final int value) {
        this.pendingValue = value;
        this.value = value;
    }
}
