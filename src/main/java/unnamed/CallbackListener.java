package unnamed;

/**
 * Receives an event or command, held in a Box.
 */
public interface CallbackListener
{
	public void onResult(Box box);
}
