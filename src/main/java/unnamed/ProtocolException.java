package unnamed;

/**
 * Passes an optional message on to BaseException.
 */
public class ProtocolException extends BaseException
{
    public ProtocolException(final String message) {
        super(message);
    }
    
    public ProtocolException() {
        super();
    }
}
