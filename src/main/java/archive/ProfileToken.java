package archive;

/**
 * One token of an import profile: its kind (see ParserConstants), its text and where it begins.
 * The parser links tokens it has read ahead through next.
 */
public final class ProfileToken
{
	public int kind;

	public String image;

	public int beginLine;

	public int beginColumn;

	public ProfileToken next;

	@Override
	public String toString()
	{
		return image;
	}
}
