/*
 * Walks a list of candidate entries that begins with the single entry given at construction,
 * skipping entries whose index is recorded in the excluded list. current() consumes entries by
 * advancing the shared position, while readAt() and hasMore() look from that position without
 * moving it.
 */
package archive;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result implementation.
 *
 */
public final class CandidateCursor implements ReadableSource, Cloneable
{

	private int position = 0;
	private List candidates;
	private List excluded;
	/**
	 * Stays -1 here, and length() returns it unchanged.
	 */
	private long lastId = -1L;

	/**
	 * Creates a result for the given entry.
	 * @param asset - asset to match with
	 */
	public CandidateCursor(Entry asset)
	{
		this.candidates = new ArrayList();
		this.candidates.add(asset);
		this.excluded = new ArrayList();
	}

	/** {@inheritDoc}
	 */
	@Override
	public final Entry readAt(int relPos)
	{
		// The offset is relative to the cursor: with one candidate and position 0, readAt(0) gives
		// the entry and readAt(1) gives null.
		int abs = this.position + relPos;
		if (abs < this.candidates.size())
		{	return (Entry)this.candidates.get(abs);
		}
		return null;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final boolean hasMore()
	{	if (this.candidates == null)
		{	return false;
		}
		// The indices are boxed to Integer, so contains compares index values, not entries.
		for (int p=this.position; p<this.candidates.size(); p++)
		{	if (!this.excluded.contains(p))
			{	return true;
			}
		}
		return false;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final Entry current()
	{
		// The position is incremented before the exclusion check, so an excluded entry is consumed
		// and skipped. Once past the end, every call returns null.
		while (this.position < this.candidates.size())
		{	Entry asset = (Entry)this.candidates.get(this.position++);
			boolean excluded = false;
			CandidateCursor that = this;
			// An entry counts as excluded if any equal entry sits at an excluded index, so
			// duplicates share one exclusion.
			for (int p=0; p<that.candidates.size(); p++)
			{	Entry candidate = (Entry)that.candidates.get(p);
				if (candidate.equals(asset) && that.excluded.contains(p))
				{	excluded = true;
					break;
				}
			}
			if (!excluded)
			{	return asset;
			}
		}
		return null;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{	return super.clone();
	}

	/** {@inheritDoc}
	 */
	@Override
	public final long position()
	{	return ListUtil.size(this.candidates);
	}

	/** {@inheritDoc}
	 */
	@Override
	public final long length()
	{	return this.lastId;
	}

}
