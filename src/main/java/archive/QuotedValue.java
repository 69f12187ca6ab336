/*
 * Holds a string and a flag that decides whether toString wraps it in double quotes.
 */
package archive;

public final class QuotedValue {
	public String text;
	public boolean quoted;
	
	public QuotedValue(String value, boolean quoted) {
		this.text = value;
		this.quoted = quoted;
	}	
	
	public final String toString() {
		return quoted ? 
		("\"" + text + "\"") : text;
	}
}
