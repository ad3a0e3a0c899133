/*
 * Mutable rectangle with an integer id and an optional parent Box; setSize changes only the width
 * and height.
 */
package unnamed;

public final class Box {
	public int x;
	public int y;
	public int width;
	public int height;
	public Box parent;
	public int id;
	
	public Box(int id) throws IllegalArgumentException {
		this.id = id;
	}
	
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
