/*
 * Remainder operator with multiplication priority. It throws on a zero divisor, and otherwise
 * computes Java's floating-point remainder or renders "left % right".
 */
package sk.aldadex.gox.expressionlist;

public class NodeModulo extends NodeOperator
{
	private static final long serialVersionUID = -8064007299135593538L;

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
			throws DivisionByZeroException
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			if (right.getDouble() == 0)
				throw new DivisionByZeroException();
			
			// The result keeps the sign of the dividend and works on fractions too. For example,
			// -7 % 3 is -1 and 5.5 % 2 is 1.5.
			return new DoubleString(left.getDouble() % right.getDouble(), null);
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
				+ "%" + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_MULTI;
	}
}
