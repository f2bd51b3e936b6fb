/*
 * Operator that joins the HTML of its two subtrees, with or without a single space between them,
 * and never produces a number.
 */
package sk.aldadex.gox.expressionlist;

public class NodeConcat extends NodeOperator
{
	private static final long serialVersionUID = 7870583840805323022L;
	private final boolean medzera; 

	public NodeConcat(boolean medzera)
	{
		super();
		this.medzera = medzera;
	}

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		String leftString = convertToHtml(left);
		String rightString = convertToHtml(right);
		
		// The result carries no number, so any enclosing arithmetic node also falls back to
		// rendering text.
		return new DoubleString(null, toHtml(leftString, rightString));
	}

	@Override
    protected String toHtml(String leftString, String rightString)
	{
		// This ignores the bracket flag, so a concatenation never gets surrounding brackets.
		return leftString + (medzera ? " " : "") + rightString;		
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_CONCAT;
	}

}
