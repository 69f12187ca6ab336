package archive;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a Reader into word tokens; the constructor reads the first token right away.
 */
public final class TokenReader {

	private Reader reader;

	private TokenSettings settings = new TokenSettings();

	String token;
	boolean pending;

	public TokenReader() {
	    this.reader = null;
	}

	public TokenReader(
		Reader reader)
		throws IOException {
		this();
		this.reader = reader;
		if (reader == null) {
		    token = null;
		}
		else {
			next(false);
		}
		// Cleared so the first hasNext reports the token read in the constructor.
		pending = false;
	}

	/**
	 * Reads ahead only when pending is set; a read error makes it report false.
	 */
	public final boolean hasNext() {
		if (pending) {
			pending = false;
			try {
				next(false);
			}
			catch (Throwable t) {
				return false;
			}
		}
		return (token != null);
	}

	public final void next(boolean leaveStringsIntact)
		throws IOException {
		loop: while (true) {
			// read chars to a new token then break loop
			token = null;
			boolean isInt = true;
			boolean eof = false;
			int ch;
			// skip 0 to n chars not valid as token
			while (true) {
				if ((ch = reader.read()) == -1) {
					// Input ended before any token char, so the token stays null.
					break loop;
				}
				else if (isTokenChar(ch, false)) {
					break;
				}
			}
			// load chars into a new token
			StringBuffer sb = new StringBuffer(128);
			boolean wasMinus = false;
			while (true) {
				if (!Character.isDigit((char) ch)) {
					isInt = false;
				}
				sb.append((char) ch);
				if ((ch = reader.read()) == -1) {
					eof = true;
					break;
				}
				// One minus may join parts of a token; a second ends it. Example: "a-b" stays
				// "a-b", "a--b" gives "a".
				if (!leaveStringsIntact && ch == '-') {
					// only one minus char from now on
					if (!wasMinus) {
						wasMinus = true;
						continue;
					}
					// omit the prev not valid minus char
					else {
						sb.deleteCharAt(sb.length() - 1);
						break;
					}
				}
				// allow dots iff already valid as int
				else if (!leaveStringsIntact && ch == '.') {
					// One dot is allowed after digits: "12.5" stays whole, "1.2.3" gives "1.2".
					if (isInt) {
						continue;
					}
					break;
				}
				if (!isTokenChar(ch, leaveStringsIntact)) {
					if (!leaveStringsIntact && wasMinus) {
						sb.deleteCharAt(sb.length() - 1);
					}
					break;
				}
				wasMinus = false;
			}
			token = sb.toString();
			// at end of input the last token is kept as read
			if (eof) {
				break;
			}
			// omit token 0 to n not OK as token
			if ((leaveStringsIntact
				|| isInt
				|| (token.length() >= settings.minLength
				&& token.length() <= settings.maxLength))
				&& (leaveStringsIntact || !isInt || !settings.requireLetter)) {
				// token is accepted
				break;
			}
		}
	}

	private boolean isTokenChar(int ch, boolean leaveStringsIntact) {
		if (leaveStringsIntact){
			// any chars imaginable will do, except lf/cr
		    return ch != '\r' && ch != '\n';
		}
		else {
			// By default only letters and digits form tokens.
			return Character.isLetterOrDigit((char) ch);
		}
	}
}
