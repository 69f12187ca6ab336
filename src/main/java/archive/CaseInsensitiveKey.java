/*
 * Wraps a string so that equality, hashing and ordering all ignore case, making "Abc" and "aBC"
 * the same key in hashed or sorted collections.
 */
package archive;

public final class CaseInsensitiveKey implements Comparable {

	String value;

	public final int hashCode() {
		// must agree with the case-insensitive equals
		return value.toLowerCase().hashCode();
	}

	public final boolean equals(Object key) {
		if (key instanceof CaseInsensitiveKey) {
			return value.equalsIgnoreCase(((CaseInsensitiveKey) key).value);
		}
		return false;
	}

	public final String toString() {
		return value;
	}

	public final int compareTo(Object key) {
		return this.value.compareToIgnoreCase(((CaseInsensitiveKey) key).value);
	}

}
