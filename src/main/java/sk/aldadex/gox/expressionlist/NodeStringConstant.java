package sk.aldadex.gox.expressionlist;

/**
 * Text outside brackets. The buffer keeps the line breaks that the parser put in, and the text
 * never has a value.
 */
public class NodeStringConstant extends NodeOperand
{
	private static final long serialVersionUID = 4206911593283415620L;
	private final String buffer;

	/** Konstruktor. Nekontroluje, co robi v retazci. */
	public NodeStringConstant(String buffer)
	{
		super();
		this.buffer = buffer;
	}

	@Override
	protected DoubleString evaluateToHtml()
	{
		return new DoubleString(null, toHtml());
	}

	/**
	 * Line breaks become &lt;br&gt; and the characters that HTML would read as markup are escaped,
	 * so Html.fromHtml gives back the same text.
	 */
	@Override
	protected String toHtml()
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < buffer.length(); i++)
		{
			char ch = buffer.charAt(i);

			switch (ch)
			{
				case '\n': sb.append("<br>"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				default: sb.append(ch); break;
			}
		}

		return sb.toString();
	}
}
