/*
 * Base for items that keep a reference to their owning ConnectionTask and an enabled flag.
 */
package unnamed;

public abstract class BaseItem {
	public ConnectionTask owner;
	public boolean enabled;

	public BaseItem(final ConnectionTask controller) {
		this.owner = controller;
	}
}
