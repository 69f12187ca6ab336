/*
 * Steps through the wrapped string by code point, returning each one as an Integer, and refuses
 * removal.
 */
package archive;

import java.util.Iterator;

final class CodePointIterator implements Iterator<Integer> {

	private CodePointIterable source;
	private int index;
	private int length;

	CodePointIterator(CodePointIterable source) {
		super();
		this.source = source;
		this.index = 0;
		this.length = source.text.length();
	}

	public boolean hasNext() {
		return index < length;
	}

	public Integer next() {
		int c = source.text.codePointAt(index);
		// Advancing by charCount skips both chars of a surrogate pair, so U+1F600 moves the index
		// by 2, while a lone surrogate moves it by 1.
		index += Character.charCount(c);
		return c;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

}
