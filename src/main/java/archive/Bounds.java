/*
 * Holds a text and an index; two Bounds are equal when both the index and the text match.
 */
package archive;

public final class Bounds {

	private String text = null;
	int index = -1;

	public Bounds(String text, int index) {
	}

	public final boolean equals(Object boundsObject) {
		Bounds other = (Bounds) boundsObject;
		if (this.index != other.index)
			return false;
		return StringUtils.equalsNullSafe(this.text, other.text);
	}

}
