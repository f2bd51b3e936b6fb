/*
 * Division node with the same priority as multiplication. opChar is only the character shown
 * between the operands. When both sides are numeric it returns the raw quotient. Otherwise it
 * returns HTML of the form "left op right", wrapped in brackets if they were set.
 */
package sk.aldadex.gox.expressionlist;

public class NodeDiv extends NodeOperator
{
	private static final long serialVersionUID = 8936667353096513029L;
	private final char opChar;
	
	public NodeDiv(char opChar)
	{
		super();
		this.opChar = opChar;
	}

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
			throws DivisionByZeroException
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			// Unboxing compares by value, so both 0.0 and -0.0 divisors throw here, and no
			// Infinity ever reaches the display.
			if (right.getDouble() == 0)
				throw new DivisionByZeroException();
			
			// The quotient is kept at full precision. Rounding happens only at display time in
			// convertToString, so 2/3 is shown as 0.667.
			double result = left.getDouble() / right.getDouble(); 
			return new DoubleString(result, null);
		}
		else
		{
			String leftString = convertToHtml(left);
			String rightString = convertToHtml(right);
			
			return new DoubleString(null, toHtml(leftString, rightString));
		}
	}

	@Override
    protected String toHtml(String leftString, String rightString)
	{
		return getOpeningBracket() + leftString + " " + tagOperatorStart
				+ opChar + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_MULTI;
	}
}
