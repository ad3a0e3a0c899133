package unnamed;

// Listens to changes in bounds of a component
public interface BoundsListener {
	public abstract void setBounds(int x, int y, int width, int height);
}
