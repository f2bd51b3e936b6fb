/*
 * Multiplication node that can also stand for a leading minus sign. When extraMinusOne is set, the
 * rendered form drops the left operand and shows only "-" before the right side. A product is
 * computed only when both sides are numeric.
 */
package sk.aldadex.gox.expressionlist;

public class NodeMulti extends NodeOperator
{
	private static final long serialVersionUID = 8033180993776161220L;
	
	// This is special, the left side is not displayed, only a minus sign
	// before the right expression.
	private final boolean extraMinusOne;
	
	public NodeMulti(boolean extraMinusOne)
	{
		super();
		this.extraMinusOne = extraMinusOne;
	}

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		if (left.getDouble() != null && right.getDouble() != null)
			return new DoubleString(left.getDouble() * right.getDouble(), null);
		
		else if (left.getDouble() != null && extraMinusOne)
			return new DoubleString(null, toHtml(null, convertToHtml(right)));
		
		else
			return new DoubleString(null, toHtml(convertToHtml(left),
					convertToHtml(right)));
	}

	@Override
    protected String toHtml(String leftString, String rightString)
	{
		if (extraMinusOne)
		{
			// There is no space after the sign, so a negated variable reads as "-x". If left is
			// non-numeric, the else path above still lands here and hides it.
			return getOpeningBracket() + tagOperatorStart
					+ "-" + tagOperatorEnd + rightString
					+ getClosingBracket();
		}
		else
		{
			return getOpeningBracket() + leftString + " " + tagOperatorStart
			+ "*" + tagOperatorEnd + " " + rightString
			+ getClosingBracket();
		}
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_MULTI;
	}
	
}
