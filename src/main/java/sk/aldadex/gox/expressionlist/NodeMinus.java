/*
 * Subtraction with the same priority as addition. It returns the numeric difference when both
 * sides are numbers, and otherwise renders "left - right" inside any set brackets.
 */
package sk.aldadex.gox.expressionlist;

public class NodeMinus extends NodeOperator
{
	private static final long serialVersionUID = -4118788406541674683L;

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			// Both operands are unboxed here, which is only reached after both were checked to be
			// non-null.
			return new DoubleString(left.getDouble() - right.getDouble(), null);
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
				+ "-" + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_PLUS;
	}
}
