package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Every outline of an OpmlDocument: the outlines of the first title, then of the next, in title
 * order.
 */
final class NestedVectorEnumeration implements Enumeration {
	private final OpmlDocument opml;
	private int title = 0;
	private int index = 0;

	NestedVectorEnumeration(OpmlDocument opml) {
		this.opml = opml;
	}

	public final boolean hasMoreElements() {
		Vector titles = OpmlDocument.titlesOf(opml);
		while (title < titles.size()) {
			Vector outlines = (Vector) OpmlDocument.outlinesOf(opml).get(titles.elementAt(title));
			if (outlines != null && index < outlines.size()) {
				return true;
			}
			title++;
			index = 0;
		}
		return false;
	}

	public final Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		Vector outlines = (Vector) OpmlDocument.outlinesOf(opml).get(
				OpmlDocument.titlesOf(opml).elementAt(title));
		return outlines.elementAt(index++);
	}
}
