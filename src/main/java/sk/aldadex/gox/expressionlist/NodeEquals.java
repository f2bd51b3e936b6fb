/*
 * Equality check rendered as HTML. It never yields a number. With two numeric sides it appends a
 * smiley when the values are equal, or else shows the values in bold around a red not-equal sign
 * followed by red "!!!". Any non-numeric side only renders "left = right".
 */
package sk.aldadex.gox.expressionlist;

public class NodeEquals extends NodeOperator
{
	private static final long serialVersionUID = 7870245896874826941L;
	private static final String tagStrongStart = "<B>";
	private static final String tagStrongEnd = "</B>";

	@Override
    protected DoubleString evaluateToHtml(DoubleString left, DoubleString right)
	{
		if (left.getDouble() != null && right.getDouble() != null)
		{
			// Double.equals compares exact bits. For example, 0.1+0.2 against 0.3 counts as
			// unequal, NaN equals NaN, and 0.0 differs from -0.0.
			if (left.getDouble().equals(right.getDouble()))
			{
				return new DoubleString(null, toHtml(convertToHtml(left), convertToHtml(right)) + " \u263a");
			}
			else
			{
				// Here the brackets sit inside the bold tags, and the red markup is written inline
				// instead of using the operator tag.
				String html = tagStrongStart + getOpeningBracket() + convertToHtml(left) + 
						"<font color='red'> \u2260 </font>" + 
						convertToHtml(right) + getClosingBracket() +
						"<font color='red'> !!!</font>" +
						tagStrongEnd;
				
				return new DoubleString(null, html);
			}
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
				+ "=" + tagOperatorEnd + " " + rightString
				+ getClosingBracket();
	}

	@Override
    protected int getPriority()
	{
		return PRIORITY_EQUALS;
	}
}
