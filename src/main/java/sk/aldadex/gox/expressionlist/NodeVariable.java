package sk.aldadex.gox.expressionlist;

import java.util.Map;

/**
 * Variable node whose value is looked up by name in the shared variables map.
 * 
 * It can be transformed into NodeVariableByLetters and back.
 */
public class NodeVariable extends NodeOperand
{
	private static final long serialVersionUID = -6983504937297414712L;
	protected String name;
	protected Map<String, Double> variables;
	
	public NodeVariable() {}
	
	/** Constructor that registers the name in variables without a value. */
	public NodeVariable(String name, Map<String, Double> variables)
	{
		super();
		this.name = name;
		this.variables = variables;
		variables.put(name, null);
	}
	
	/**
	 * Keeps a value already stored for the whole name. Otherwise the joined letter digits become
	 * its value if they parse as a number.
	 */
	public NodeVariable(NodeVariableByLetters nvbl)
	{
		super();
		this.name = nvbl.name;
		this.variables = nvbl.variables;
		
		if (!variables.containsKey(name))
		{
			variables.put(name, nvbl.evaluateToHtml().getDouble());
		}
	}
	
	@Override
	protected DoubleString evaluateToHtml()
	{
		// Unset or unknown names render as red HTML instead of a number.
		Double value = variables.get(name);
		if (value != null)
		{
			return new DoubleString(value, null);
		}
		else
		{
			return new DoubleString(null, toHtml());
		}
	}
	
	@Override
    protected String toHtml()
	{
		return getOpeningBracket() + "<font color='red'>" + name + "</font>"
				+ getClosingBracket();
	}
	
	/**
	 * Only names longer than one character split into letters. A single letter stays as is.
	 */
	protected NodeVariable transform()
	{
		return name.length() > 1 ? new NodeVariableByLetters(name, variables) : this;
	}
	
	protected String getName()
	{
		return name;
	}
}
