package archive;

import java.util.Comparator;

/**
 * Comparator for Strings that may be numbers. Numeric strings are compared
 * numerically and sort after non-numeric strings.
 */
public final class NumericAwareComparator implements Comparator {

	
	public final int compareStrings(String s1, String s2) {
		boolean s1IsNumeric = ContentEntry.isNumeric(s1);
		boolean s2IsNumeric = ContentEntry.isNumeric(s2);

		if(s1IsNumeric && s2IsNumeric) {
			long s1Long = Long.parseLong(s1);
			long s2Long = Long.parseLong(s2);
			// Explicit comparison avoids subtraction overflow; "10" versus "9" gives 1, whereas
			// string order gives -1.
			return s1Long==s2Long ? 0 : s1Long<s2Long ? -1 : 1; 
		} else if(s1IsNumeric) {
			// Numeric strings sort after all others, so "abc" comes before "2".
			return 1;
		} else if(s2IsNumeric) {
			return -1;
		} else {
			return s1.compareTo(s2);
		}
	}

	public final int compare(Object o1, Object o2) {
		return compareStrings((String)o1, (String)o2);
	}
}
