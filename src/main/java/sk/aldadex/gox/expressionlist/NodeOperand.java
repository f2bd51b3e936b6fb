/*
 * Base for leaf nodes, which evaluate or render themselves without child results.
 */
package sk.aldadex.gox.expressionlist;

public abstract class NodeOperand extends Node
{
	private static final long serialVersionUID = 6664493896305706719L;

	public NodeOperand()
	{
		super();
	}
	
	protected abstract DoubleString evaluateToHtml() throws
	DivisionByZeroException,
	ZeroToZeroException;
	
	protected abstract String toHtml();
}
