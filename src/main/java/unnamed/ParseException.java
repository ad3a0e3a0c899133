/*
 * Signals a parse failure as a ProtocolException, with or without a message.
 */
package unnamed;

public final class ParseException extends ProtocolException {
    public ParseException( String message )
    {
        super( message );
    }

    public ParseException(  )
    {
        super(  );
    }
}
