/*
 * Wraps a string so that an enhanced for loop can walk it one Unicode code point at a time.
 */
package archive;

import java.util.Iterator;

final class CodePointIterable implements Iterable<Integer> {
	final String text;

	CodePointIterable(String text) {
		super();
		this.text = text;
	}

	public Iterator<Integer> iterator() {
		return new CodePointIterator(this);
	}
}
