package sk.aldadex.gox.expressionlist;

/**
 * Marker that holds the place of an open bracket. It never evaluates or renders, and both of those
 * methods throw if reached.
 */
public class NodeOpeningBracket extends NodeOperator
{
	private static final long serialVersionUID = 358089813364135177L;
	private final char bracket;
	
	public NodeOpeningBracket(char bracket)
	{
		super();
		this.bracket = bracket;
	}

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		// To by sa nemalo stavat.
		throw new RuntimeException();
	}

	@Override
    protected String toHtml(String leftString, String rightString)
	{
		// To by sa nemalo stavat.
		throw new RuntimeException();
	}

	/**
	 * Matches only the exact bracket character given at construction.
	 */
	@Override
    protected boolean isThisOpeningBracket(char bracket)
	{
		return this.bracket == bracket;
	}

	/**
	 *  V pozadi zostava vzdy, kym ho zatvorka neodtrhne. V navrchu je vzdy
	 *  ked sa na vrchol neskor pripoji.
	 */
	@Override
    protected int getPriority()
	{
		return PRIORITY_OPENING_BRACKET;
	}

	@Override
    protected boolean isOpeningBracket()
	{
		return true;
	}

}
