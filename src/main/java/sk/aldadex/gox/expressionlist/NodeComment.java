package sk.aldadex.gox.expressionlist;

/**
 * Podobne s konstantou, navyse sa moze pri prevode vyfarbit na zasedo.
 */
public class NodeComment extends NodeStringConstant
{
	private static final long serialVersionUID = -1542369275527482349L;

	/** Konstruktor. Nekontroluje, co robi v retazci. */
	public NodeComment(String comment)
	{
		super(comment);
	}

	/**
	 * Adds the gray comment color around whatever the constant renders.
	 */
	@Override
    protected String toHtml()
	{
		return tagCommentStart + super.toHtml() + tagCommentEnd;
	}
}
