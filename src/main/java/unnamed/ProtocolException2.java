package unnamed;

/**
 * A reply from the XML-RPC service that is not an XML-RPC response.
 */
public final class ProtocolException2 extends RuntimeException {
	public ProtocolException2(String message) {
		super(message);
	}
}
