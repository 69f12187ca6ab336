/*
 * Orders files by the integer that follows a shared name prefix, so with prefix v the name v2
 * sorts before v10, unlike plain name order.
 */
package archive;

import java.io.File;
import java.util.Comparator;

public final class NumericSuffixComparator implements Comparator
{

	// attributes

	private String prefix;


	// constructors

	public NumericSuffixComparator(String prefix)
	{
		this.prefix = prefix;
	}


	// methods

	@Override
	public final int compare(Object o1, Object o2)
	{
		File f1 = (File)o1;
		File f2 = (File)o2;

		// Each name must be at least as long as the prefix, and its remaining text must be a valid
		// int; otherwise substring or parseInt throws.
		String s1 = f1.getName().substring(this.prefix.length());
		String s2 = f2.getName().substring(this.prefix.length());
		int i1 = Integer.parseInt(s1);
		int i2 = Integer.parseInt(s2);

		return i1 - i2;
	}

}
