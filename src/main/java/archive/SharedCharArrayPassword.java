/*
 * Keeps the caller's array itself and returns that same array, so changes on either side are
 * shared.
 */
package archive;

/** A char array based implementation.
  */
public final class SharedCharArrayPassword implements Password {
	public SharedCharArrayPassword(final char[] chars) {
		this.chars = chars;
	}
	
	@Override
	public final char[] getChars() {
		return this.chars;
	}
	
	private char[] chars;
}
