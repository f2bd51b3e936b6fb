package sk.aldadex.gox.expressionlist;

import java.io.Serializable;

/**
 * Single node of a binary tree representing a calculation in a calculator.
 */
public abstract class Node implements Serializable
{
	private static final long serialVersionUID = 9170941137102545642L;
	protected static final String tagOperatorStart = "<font color='#0078FF'>";
	protected static final String tagOperatorEnd = "</font>";
	protected static final String tagVariableStart = "<font color='red'>";
	protected static final String tagVariableEnd = "</font>";
	protected static final String tagResultStart = "<font color='#009000'>";
	protected static final String tagResultEnd = "</font>";
	protected static final String tagBracketStart = "<font color='#0078FF'>";
	protected static final String tagBracketEnd = "</font>";
	protected static final String tagCommentStart = "<font color='#999999'>";
	protected static final String tagCommentEnd = "</font>";

	protected boolean brackets = false;
	
	// These are changing, but actual values can be unserialized.
	protected String openingBracket;
	protected String closingBracket;
	
	public Node()
	{
	}
	
	/**
	 * Once set, brackets stay on, and both getters then wrap them in the bracket color.
	 */
	protected final void setBrackets(char openingBracket, char closingBracket)
	{
		this.openingBracket = String.valueOf(openingBracket);
		this.closingBracket = String.valueOf(closingBracket);
		brackets = true;
	}
	
	protected final String getOpeningBracket()
	{
		return brackets ? (tagBracketStart + openingBracket + tagBracketEnd) : "";
	}
	
	protected final String getClosingBracket()
	{
		return brackets ? (tagBracketStart + closingBracket + tagBracketEnd) : "";
	}
	
	/**
	 * Negative results are put in parentheses so their sign is not read as an operator, e.g. -2
	 * shows as (-2).
	 */
	protected static String convertToHtml(double value, String leadingZeros)
	{
		String s = convertToString(value, leadingZeros);
		
		if (value < 0)
		{
			return tagResultStart + "(" + s + ")" + tagResultEnd;
		}
		else
		{
			return tagResultStart + s + tagResultEnd;
		}
	}

	/**
	 * A string with a double is a computed result and gets colored. A string alone is already HTML
	 * and passes through. No string means the double is formatted.
	 */
	protected static String convertToHtml(DoubleString value)
	{
		if (value.getString() != null)
		{
			if (value.getDouble() != null)
				return tagResultStart + value.getString() + tagResultEnd;
			else
				return value.getString();
		}
		else
		{
			return convertToHtml(value.getDouble(), null);
		}
	}
	
	protected static String convertToString(double value, String leadingZeros)
	{
		if (leadingZeros == null)
			leadingZeros = "";
		
		int integerValue;
		
		// Whole values print with no decimals and others round to three places, e.g. 2/3 gives
		// 0.667. The int cast saturates, so values outside int range take the rounded branch. Values
		// too large for the long of Math.round are whole anyway and print as they are.
		if ((integerValue = (int) value) == value)
			return leadingZeros + integerValue; 
		else
			// Pre double objekty (vysledky deleni) budem orezavat na tri cifry.
			return leadingZeros + (Math.abs(value) < Long.MAX_VALUE / 1000 ? (double) Math.round(value * 1000) / 1000 : value); 
	}
}
