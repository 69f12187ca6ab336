/*
 * Orders JSON keys for XML output: the text key "$" sorts after all other keys, two "@" keys
 * compare by name without the prefix, a bare "@" sorts first, and other keys compare lexically.
 */
package archive;

import java.util.Comparator;

/**
 * Compare keys for preferred XML structure
 *
 */
final class KeyComparator implements Comparator {
	public int compare(Object object1, Object object2) {
		String s1 = (String) object1;
		String s2 = (String) object2;
		if (s1.equalsIgnoreCase("$") || s2.equalsIgnoreCase("$")) {
			if (s1.equalsIgnoreCase("$") && s2.equalsIgnoreCase("$"))
				return 0;
			if (s1.equalsIgnoreCase("$"))
				return 1;
			if (s2.equalsIgnoreCase("$"))
				return -1;
		}
		if (s1.startsWith("@") || s2.startsWith("@")) {
			if (s1.startsWith("@") && s2.startsWith("@"))
				return s1.substring(1).compareTo(s2.substring(1));
			if (s1.equalsIgnoreCase("@"))
				return -1;
			if (s2.equalsIgnoreCase("@"))
				return 1;
		}
		return s1.compareTo(s2);
	}
}// KeyComparator
