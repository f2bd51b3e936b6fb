package sk.aldadex.gox.expressionlist;

public abstract class NodeOperator extends Node
{
	private static final long serialVersionUID = 6982592874847339850L;
	
	// Princip je, ze ak nema operator uzlu vysokou prioritu, sa ho pokusam
	// dat "dnu na jeho miesto".
	protected static final int PRIORITY_OPENING_BRACKET = -1;
	protected static final int PRIORITY_CONCAT = 0;
	protected static final int PRIORITY_EQUALS = 1;
	protected static final int PRIORITY_PLUS = 2;
	protected static final int PRIORITY_MULTI = 3;
	protected static final int PRIORITY_EXP = 4;
	
	public NodeOperator()
	{
		super();
	}
	
	/**
	 * A numeric result carries a double and no string, and a symbolic one carries only HTML.
	 */
	protected abstract DoubleString evaluateToHtml(DoubleString left,
			DoubleString right) throws
			DivisionByZeroException,
			ZeroToZeroException;
	
	protected abstract String toHtml(String leftString, String rightString);
	
	/** @param newNode novostrojeny uzol, spravidla s jednoduchou prioritou. */
	protected final boolean isHigherOrEqualPriority(NodeOperator newNode)
	{
		return getPriority() >= newNode.getPriority();
	}
	
	protected abstract int getPriority();
	
	protected boolean isThisOpeningBracket(char bracket)
	{
		return false;
	}
	
	protected boolean isOpeningBracket()
	{
		return false;
	}
}
