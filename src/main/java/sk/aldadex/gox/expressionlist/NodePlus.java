/*
 * Addition node sharing its priority with subtraction. It returns the numeric sum when both sides
 * are numbers, and otherwise renders "left + right" inside any set brackets.
 */
package sk.aldadex.gox.expressionlist;

public class NodePlus extends NodeOperator
{
	private static final long serialVersionUID = -7427566823228518937L;

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			return new DoubleString(left.getDouble() + right.getDouble(),
					null);
		}
		else
		{
			return new DoubleString(null, toHtml(convertToHtml(left),
					convertToHtml(right)));
		}
	}

	@Override
    protected String toHtml(String leftString, String rightString)
	{
		return getOpeningBracket() + leftString + " " + tagOperatorStart
				+ "+" + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_PLUS;
	}
}
