/*
 * A mutable rectangle with public fields, plus a static test that reports whether two rectangles
 * overlap and can write their overlap into a third.
 */
package unnamed;

public final class Rect
{
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public final void copyFrom(Rect other)
	{
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
	}
	
	/**
	 * Touching edges count as overlap and give a zero extent: a at x 0 width 10 with b at x 10
	 * width 5 returns true with x 10 and width 0.
	 */
	public static boolean intersect(Rect a, Rect b, Rect out)
	{
		int bRight = b.x + b.width, aRight = a.x + a.width,
			bBottom = b.y + b.height, aBottom = a.y + a.height;
		
		if (bRight < a.x || aRight < b.x || bBottom < a.y || aBottom < b.y)
		{
			return false;
		}
		else
		{
			// With a null out, only the overlap test is done.
			if (out == null)
				return true;
			
			// The defaults fit the case where a starts at or after b and b ends before a; the
			// branches below replace them for the other cases.
			int x = a.x, y = a.y, w = bRight - x, h = bBottom - y;
			
			if (a.x < b.x) 
			{
				x = b.x;
				w = (bRight <= aRight ? b.width : aRight - x);
			} 
			else 
			{
				if (bRight >= aRight)
					w = a.width;
			}
			if (a.y < b.y) 
			{
				y = b.y;
				h = (bBottom <= aBottom ? b.height : aBottom - y);
			} 
			else 
			{
				if (bBottom >= aBottom)
					h = a.height;
			}

			out.x = x;
			out.y = y;
			out.width = w;
			out.height = h;
			
			return true;
		}
	}
}
