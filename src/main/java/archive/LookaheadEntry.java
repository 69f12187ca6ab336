package archive;

/**
 * Where one syntactic lookahead of the profile parser started, kept so that error reporting can
 * replay it. Entries of one lookahead method are chained through next.
 */
public final class LookaheadEntry
{
	public int generation;

	public ProfileToken token;

	public int amount;

	public LookaheadEntry next;
}
