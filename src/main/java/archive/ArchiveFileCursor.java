package archive;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cursor over the entries of a directory, sorted by name. */
public final class ArchiveFileCursor implements FileCursor, Cloneable
{

  // attributes
  private File[] files;
	/**
	 * Holds indexes into files as boxed Integers, not File objects.
	 */
	private List visited;
  private int index;


	// constructors
  public ArchiveFileCursor(File listingNode)
	{
    this.files   = FileUtils.listing(listingNode);
    this.visited = new ArrayList();
    this.index   = 0;

		// Sorted only here; files appended later with add stay at the end, unsorted.
		Arrays.sort(this.files, 0, this.files.length, new FileNameComparator(this));
  }


	// accessors
	@Override
	public final File getFile(int distance)
	{
		int i = this.index + distance;
		// Returns null past the end; a distance that goes below index 0 throws.
		return (i < this.files.length) ? this.files[i] : null;
	}


	// query functions

  @Override
  public final boolean hasNext()
	{
		boolean found = false;
		for (int i = this.index; i < this.files.length && found == false; i++)
		{
			// contains boxes i to Integer, which matches the values added by markVisited.
			if (this.visited.contains(i) == false)
			{
				found = true;
			}
		}

    return found;
  }


	@Override
	public final File next()
	{
    File match = null;

		// index also moves past the match, so the next call starts after it. Returns null when no
		// unvisited file remains.
		for (; this.index < this.files.length && match == null; this.index++)
		{
			File curNode = this.files[this.index];
			if (isVisited(curNode) == false)
			{
				match = curNode;
			}
		}

    return match;
  }


	public final boolean isVisited(File node)
	{
		boolean visited = false;

		for (int i = 0; i < this.files.length; i++)
		{
			// if target matches current tree node then see if that node is in the list of visited ones
			if (this.files[i].equals(node))
				if (this.visited.contains(i))
			{
				visited = true;
				break;
			}
		}

		return visited;
	}


	public final void markVisited(File node)
	{
		// Only the first entry equal to node is recorded, and never twice.
		for (int i = 0; i < this.files.length; i++)
		{
			// if target matches current tree node then put it in the list of visited ones
			if (this.files[i].equals(node))
			{
				if (this.visited.contains(i) == false)
				{
					this.visited.add(i);
				}
				break;
			}
		}
	}


	@Override
	public final void skip()
	{
		next();
	}


	/**
	 * Appends an additional element to the end of the files.
	 */
	@Override
	public final void add(File addedNode)
	{
		// Existing entries keep their positions, so recorded visited indexes stay valid.
		File[] list2 = new File[this.files.length + 1];
		list2[this.files.length] = addedNode;

		// copy previous nodes
		System.arraycopy(this.files, 0, list2, 0, this.files.length);

		this.files = list2;
	}


  // utility functions

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the clone shares the visited list, and add replaces the array only in the
		// cursor it is called on.
		return super.clone();
	}

}
