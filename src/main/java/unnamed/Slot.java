package unnamed;

import java.io.Reader;
import org.kxml2.io.KXmlParser;

/**
 * The XML pull parser: kXML2's, with the checked exceptions of the calls used here passed on
 * undeclared, as the callers expect.
 */
public final class Slot extends KXmlParser {

	public final void setInput(Reader reader) {
		try {
			super.setInput(reader);
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final void setFeature(String name, boolean state) {
		try {
			super.setFeature(name, state);
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final void require(int type, String namespace, String name) {
		try {
			super.require(type, namespace, name);
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final int next() {
		try {
			return super.next();
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final int nextTag() {
		try {
			return super.nextTag();
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final int nextToken() {
		try {
			return super.nextToken();
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	public final String nextText() {
		try {
			return super.nextText();
		} catch (Exception e) {
			throw Slot.<RuntimeException>rethrow(e);
		}
	}

	// Passes any exception on unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
