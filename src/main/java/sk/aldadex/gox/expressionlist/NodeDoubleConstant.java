/*
 * Leaf holding a parsed number. It also records the zeros typed in front of a positive value, so
 * that "007" displays as typed while evaluating as 7.
 */
package sk.aldadex.gox.expressionlist;

public class NodeDoubleConstant extends NodeOperand
{
	private static final long serialVersionUID = 1957601918160998114L;
	private final Double value;
	private final String leadingZeros;
	
	/** Konstruktor. Pociatocne nuly sa zapamataju. */
	public NodeDoubleConstant(String buffer) throws ExpressionFormatException
	{
		try
		{
			buffer = buffer.trim();
			
			// On invalid text, Double.valueOf throws NumberFormatException, which is turned into
			// INVALID_NUMBER with the trimmed text in quotes.
			value = Double.valueOf(buffer);
			
			StringBuilder sb = new StringBuilder();
			
			// Pociatocne nuly sa zistuju porovnanim s bufferom, iba ak je
			// hodnota vacsia ako nula.
			if (value > 0)
			{
				int i = 0;
				// The loop counts leading zeros but never the last character or a zero directly
				// before the point. For example, "007" gives "00", "00.5" gives "0", and "0.5"
				// gives nothing.
				while (i < buffer.length() - 1 && buffer.charAt(i) == '0' && buffer.charAt(i + 1) != '.')
				{
					sb.append("0");
					i++;
				}
			}
						
			leadingZeros = sb.toString();
		}
		catch (NumberFormatException e)
		{
			throw new ExpressionFormatException
					(ExpressionFormatException.INVALID_NUMBER, "\"" + buffer + 
							"\"");
		}
	}
	
	@Override
    protected DoubleString evaluateToHtml()
	{
		// Returns both the number and its display text, so the leading zeros survive when the
		// value is shown.
		return new DoubleString(value, convertToString(value, leadingZeros));
	}
	
	@Override
    protected String toHtml()
	{
		return convertToHtml(value, leadingZeros);
	}
}
