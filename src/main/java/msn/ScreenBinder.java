/*
 * Declares attach, a single callback that receives an ItemList screen.
 */
package msn;

public interface ScreenBinder {
    public void attach(ItemList screen);
}
