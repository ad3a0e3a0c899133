package unnamed;

/**
 * The input event FIFO of LayeredCanvas.
 */
public interface EventQueue
{
	public Box take() throws InterruptedException;

	public void put(Box box);

	public void clear();
}
