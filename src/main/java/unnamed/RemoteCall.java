/*
 * Bundles a target SyncItem, a method name and its argument array for one call.
 */
package unnamed;

public final class RemoteCall
{
	public final SyncItem target;
	public final String method;
	public final Object[] args;
	
	public RemoteCall(SyncItem target, String method, Object[] args)
	{
		this.target = target;
		this.method = method;
		this.args = args;
	}
}
