/*
 * Multi-letter variable read as adjacent single letters. Each letter is its own entry in the
 * shared variables map. The constructor spreads any value stored under the whole name into
 * per-letter digits and then deletes that entry. Evaluation concatenates the letters' values into
 * one number when it can. transform() turns it back into a plain NodeVariable.
 */
package sk.aldadex.gox.expressionlist;

import java.util.Map;

public class NodeVariableByLetters extends NodeVariable
{
	private static final long serialVersionUID = 2525252372774526743L;
	private static final String tagMergeStart= "<u>";
	private static final String tagMergeEnd = "</u>";

	/**
	 * Constructor that initializes variables with all letters that were
	 * typed.
	 */
	public NodeVariableByLetters(String name, Map<String, Double> variables)
	{
		// The no-argument parent constructor registers nothing, so fields are set here directly.
		super();
		this.name = name;
		this.variables = variables;
		
		Double value = variables.get(name);
		String stringValue = (value != null) ? convertToString(value, null)
				: null;
		
		// Only letters whose value is absent or null are assigned. Letter i takes digit i of the
		// whole-name value, for example "ab" holding 12 gives a=1 and b=2. A letter facing a
		// non-digit, such as the point in "1.5", is stored as null, which still registers it.
		for (int i = 0; i < name.length(); i++)
		{
			String letter = String.valueOf(name.charAt(i));
			Double letterValue = variables.get(letter);
			
			if (letterValue == null)
			{
				if (stringValue != null && i < stringValue.length()
						&& Character.isDigit(stringValue.charAt(i)))
					letterValue = Double.valueOf(String.valueOf(stringValue
							.charAt(i)));
				
				variables.put(letter, letterValue);
			}
		}
				
		// The whole-name entry is removed, so later lookups use only the letters. It also means
		// NodeVariable(this) finds it absent and rebuilds it from them.
		variables.remove(name);
	}
	
	// TODO: Nebolo by elegantnejsie riesit to pomocou BigDecimal? Nebolo by
	// potrebne to hadzat cez try catch?
	
	@Override
    protected DoubleString evaluateToHtml()
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < name.length(); i++)
		{
			String letter = String.valueOf(name.charAt(i));
			Double value = variables.get(letter);
			
			if (value == null)
			{
				sb.append("<font color='red'>");
				sb.append(letter);
				sb.append("</font>");
			}
			else
			{
				sb.append(convertToString(value, null));
			}
		}
		
		try 
		{
			// If all letters have numeric values, the result is a number.
			String s = sb.toString();
			// Parsing succeeds only if no red-tagged letter went into the text, and only if the
			// joined values still form one number. For example, a=1 and b=2 give 12, but a=1.5 and
			// b=2.5 give "1.52.5", which fails.
			Double d = Double.valueOf(s);
			// The text is kept beside the number, so a=0 and b=5 display as "05" while evaluating
			// as 5.
			return new DoubleString(d, s);
		}
		catch (NumberFormatException e)
		{
			// Not possible.
			sb = new StringBuilder();
			// Brackets and the underline appear only on this non-numeric path. Known values are
			// coloured as results and missing letters in red.
			sb.append(getOpeningBracket());
			sb.append(tagMergeStart);
			
			for (int i = 0; i < name.length(); i++)
			{
				String letter = String.valueOf(name.charAt(i));
				Double value = variables.get(letter);
				
				if (value == null)
				{
					sb.append("<font color='red'>");
					sb.append(letter);
					sb.append("</font>");
				}
				else
				{
					sb.append(tagResultStart);
					sb.append(convertToString(value, null));
					sb.append(tagResultEnd);
				}
			}
			
			sb.append(tagMergeEnd);
			sb.append(getClosingBracket());
			return new DoubleString(null, sb.toString());
		}
	}
	
	@Override
    protected String toHtml()
	{
		// The underline marks the name as merged letters rather than one variable.
		return getOpeningBracket() + tagMergeStart + "<font color='red'>"
				+ name + "</font>" + tagMergeEnd + getClosingBracket();
	}
	
	@Override
    protected NodeVariable transform()
	{
		// Going back rebuilds the whole-name entry from the letters' combined value when none
		// exists.
		return new NodeVariable(this);
	}
}
