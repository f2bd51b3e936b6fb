package sk.aldadex.gox.expressionlist;

/**
 * Thrown by NodeExp when both the base and the exponent are zero.
 */
public class ZeroToZeroException extends Exception
{
	
	private static final long serialVersionUID = -6371760586499675826L;

	/** Constructs exception with no specific message. */
	public ZeroToZeroException()
	{
		super();
	}
}
