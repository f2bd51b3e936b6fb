/*
 * Power operator with the highest priority. It computes Math.pow when both sides are numeric, and
 * otherwise renders "left ^ right".
 */
package sk.aldadex.gox.expressionlist;

public class NodeExp extends NodeOperator
{
	private static final long serialVersionUID = -2048599660193340365L;

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
			throws ZeroToZeroException
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			// Only 0^0 is rejected. Other edge cases pass through Math.pow, for example 0^-1 gives
			// Infinity and (-8)^0.5 gives NaN.
			if (left.getDouble() == 0 && right.getDouble() == 0)
				throw new ZeroToZeroException();
			
			return new DoubleString(Math.pow(left.getDouble(),
					right.getDouble()), null);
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
				+ "^" + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_EXP;
	}
}
