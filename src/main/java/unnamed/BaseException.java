package unnamed;

/**
 * Unchecked base of the cipher classes' exceptions (ProtocolException, Panel), written from its
 * callers: CbcBlockCipher raises "a RuntimeException", and no caller catches or declares them.
 */
public class BaseException extends RuntimeException
{
	public BaseException(String message)
	{
		super(message);
	}

	public BaseException()
	{
		super();
	}
}
