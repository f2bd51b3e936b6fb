/*
 * Checked exception for rejected expression text, carrying one of the integer codes declared below
 * together with a free detail string. The message passed to the superclass is "code: detail", so
 * getMessage() repeats both getters. For example, NodeDoubleConstant throws INVALID_NUMBER with
 * the offending text wrapped in quotes.
 */
package sk.aldadex.gox.expressionlist;

public class ExpressionFormatException extends Exception
{
	
	/**
	 * The codes run consecutively from 0 to 11, and callers tell errors apart only by comparing
	 * getCode() against these constants.
	 */
	public static final int INVALID_NUMBER = 0;
	
	public static final int INVALID_SEQUENCE_AFTER_OPERAND = 1;
	
	public static final int INVALID_OPERATOR_OCCURENCE = 2;
	
	public static final int INVALID_BRACKET = 3;
	
	public static final int INVALID_BRACKET_END = 4;
	
	public static final int INVALID_VARIABLE = 5;
	
	public static final int INVALID_CHARACTER = 6;
	
	public static final int EMPTY_EXPRESSION = 7;
	
	public static final int INVALID_END = 8;
	
	public static final int X_IN_FORMULA = 9;
	
	public static final int TOO_LONG = 10;
	
	public static final int UNKNOWN = 11;
	
	private int code;
	
	private String optionalString;
	
	public ExpressionFormatException(int code, String optionalString)
	{
		// Super corresponds with the result of getMessage().
		super(code + ": " + optionalString);
		this.code = code;
		this.optionalString = optionalString;
	}
	
	public int getCode() {
		return code;
	}

	public String getOptionalString() {
		return optionalString;
	}

}
