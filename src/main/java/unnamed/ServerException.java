/*
 * Checked exception that keeps only the message; the code is not stored.
 */
package unnamed;

public final class ServerException
	extends Exception{
	public ServerException(int code, String msg){
		super(msg);
	}
}
