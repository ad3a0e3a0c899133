/*
 * Callback interface; ScrollList.notifyListener passes the list itself to onChanged.
 */
package app.ui;

public interface ScrollListener {
	public abstract void onChanged(ScrollList l);
}
