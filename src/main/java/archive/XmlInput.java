package archive;

import arc.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON object parsed from text, ready for XmlWriter.toXml. Objects become JsonMap, arrays
 * JsonList, numbers Long or Double, true/false Boolean, null JsonMap.NULL.
 */
public final class XmlInput extends JsonMap {

	private final String text;
	private int pos = 0;

	public XmlInput(String json) {
		this.text = json;
		skipSpace();
		if (peek() != '{')
			throw error("A JSONObject text must begin with '{'");
		readObject(this);
		skipSpace();
		if (pos < text.length())
			throw error("Unexpected text after the JSON object");
	}

	private Object readValue() {
		skipSpace();
		char c = peek();
		switch (c) {
		case '{':
			return readObject(new JsonMap());
		case '[':
			return readArray();
		case '"':
			return readString();
		default:
			int start = pos;
			while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) == -1)
				pos++;
			String word = text.substring(start, pos);
			if (word.equals("true"))
				return Boolean.TRUE;
			if (word.equals("false"))
				return Boolean.FALSE;
			if (word.equals("null"))
				return NULL;
			try {
				if (word.indexOf('.') == -1 && word.indexOf('e') == -1 && word.indexOf('E') == -1)
					return Long.valueOf(word);
				return Double.valueOf(word);
			} catch (NumberFormatException e) {
				throw error("Invalid value '" + word + "'");
			}
		}
	}

	private JsonMap readObject(JsonMap m) {
		pos++; // '{'
		skipSpace();
		if (peek() == '}') {
			pos++;
			return m;
		}
		while (true) {
			skipSpace();
			if (peek() != '"')
				throw error("A JSONObject key must be a string");
			String key = readString();
			skipSpace();
			if (peek() != ':')
				throw error("Expected ':' after a key");
			pos++;
			m.map.put(key, readValue());
			skipSpace();
			char c = next();
			if (c == '}')
				return m;
			if (c != ',')
				throw error("Expected ',' or '}'");
		}
	}

	private JsonList readArray() {
		pos++; // '['
		List items = new ArrayList();
		skipSpace();
		if (peek() == ']') {
			pos++;
			return new JsonList(items);
		}
		while (true) {
			items.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']')
				return new JsonList(items);
			if (c != ',')
				throw error("Expected ',' or ']'");
		}
	}

	private String readString() {
		pos++; // '"'
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"')
				return b.toString();
			if (c == '\0' && pos > text.length())
				throw error("Unterminated string");
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = next();
			switch (c) {
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case 'b':
				b.append('\b');
				break;
			case 'f':
				b.append('\f');
				break;
			case 'u':
				if (pos + 4 > text.length())
					throw error("Invalid escape");
				b.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				b.append(c);
			}
		}
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private JSONException error(String msg) {
		return new JSONException(msg + " at character " + pos);
	}
}
