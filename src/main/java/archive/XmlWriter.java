package archive;

import arc.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Renders JSON values (maps, lists, Java arrays and scalars) as XML text. Nothing here parses XML.
 */
public final class XmlWriter {

// Escape Special XML Characters
// &lt; &#60;   <  less-than sign 
// &gt; &#62;   >  greater-than sign 
// &amp; &#38;  &  ampersand 
// &apos; &#39; '  apostrophe 
// &quot; &#34;  "  quotation mark
private final static Character[] special = new Character[] {
	38, // Ampersand  &  --> &amp;
	39, // Apostrophe  ' --> &apos;
	33, // Exclamation !
	61, // Equals  =
	62, // Greater  > --> &gt;
	60, // Less Than  < --> &lt;
	63, // Question  ?
	34, // Quotation  " --> &quot;
	47 // Slash  /
};

/**
 * Escapes the five XML markup characters and writes other code points as hexadecimal character
 * references where the test below flags them. It walks by code point, so a surrogate pair stays
 * one supplementary character.
 */
private static String escapeXml(String s) {
	StringBuilder result = new StringBuilder(s.length());
	for (int codePoint : new CodePointIterable(s)) {
		switch (codePoint) {
		case '<': // less than
			result.append("&lt;");
			break;
		case '>': // greater than
			result.append("&gt;");
			break;
		case '&': // ampersand
			result.append("&amp;");
			break;
		case '"': // quotation mark
			result.append("&quot;");
			break;
		case '\'': // apostrophe
			result.append("&apos;");
			break;
		default:
			// && binds tighter than ||, so every code point below 0x20 is referenced, including
			// tab, newline and carriage return. U+0001 becomes "&#x1;", and a lone surrogate such
			// as U+D800 becomes "&#xd800;".
			boolean illegal = Character.isISOControl(codePoint) && codePoint != '\t'
					&& codePoint != '\n' && codePoint != '\r' || (codePoint < 0x20
							|| codePoint > 0xd7ff)
					&& (codePoint < 0xe000
							|| codePoint > 0xfffd) && (codePoint < 0x10000
							|| codePoint > 0x10ffff);
			if (illegal) {
				// emit as a character reference
				result.append("&#x");
				result.append(Integer.toHexString(codePoint));
				result.append(";");
			} else {
				result.appendCodePoint(codePoint);
			}
			break;
		}
	}
	return result.toString();
			}

/**
 * Convert a JSON value into XML without an enclosing tag.
 * 
 * @param object
 *            A JSON object, array or value.
 * @return A string.
 * @throws JSONException
 */
private static String toXml(Object object) {
	// With no tag, a scalar comes back quoted, e.g. "\"abc\"", and each array element is tagged
	// "array".
	return toXml(object, null);
}

/**
 * Convert a JSON value into an XML element.
 * 
 * @param object
 *            A JSON object, array or value.
 * @param tagName
 *            The optional name of the enclosing tag.
 * @return A string.
 * @throws JSONException
 */
public static String toXml(Object object, String tagName) {
	StringBuilder sb = new StringBuilder();
	JsonList ja;
	JsonMap jo;
	String key;
	String string;
	Object value;
	// Keys are sorted so that '@' keys come before keys starting with a letter and '$' comes last.
	// The opening tag is left without its '>' until text or a child is written, so attributes can
	// still be added.
	if (object instanceof JsonMap) {

		// Emit <tagName>
		boolean emittedHeader = false;

		if (tagName != null) {
			sb.append('<');
			sb.append(tagName);
		}

		// Loop thru the keys.

			jo = (JsonMap) object;
			// The keys are copied so that sorting does not touch the map.
			List keyList = new ArrayList(jo.map.keySet());
				Collections.sort(keyList, new KeyComparator());
			for (Iterator iterator = keyList.iterator(); iterator.hasNext();) {
				key = (String) iterator.next();
				if (key == null) {
					throw new JSONException("Null key.");
				}
				value = jo.opt(key);
		        if(value==null) {
                    throw new JSONException("JSONObject["+JsonMap.quote(key)+"] not found.");
		        }
				if (value == null) {
					value = "";
				} else if (value.getClass().isArray()) {
					value = new JsonList(value);
				}

				// Emit content in body
				if ("$".equals(key)) {
					if (tagName != null && !emittedHeader) {
						sb.append('>');
						emittedHeader = true;
					}

					if (value instanceof JsonList) {
						ja = (JsonList) value;
						int i = 0;
						for (Object element : ja) {
							if (i > 0 ) {
								sb.append('\n');
							}
							string = element.toString();
							sb.append(escapeXml(string));
							i++;
						}
					} else {
						string = value.toString();
						sb.append(escapeXml(string));
					}
					continue;
				}

				// Keys starting with '@' become attributes of the enclosing tag
				if (key.startsWith("@")) {
					// The name is the key without '@', e.g. "@id":5 gives ' id="5"'.
					sb.append(String.format(" %s=\"%s\"", key.substring(1), escapeXml(value.toString())));
					continue;
				}
				// Emit an array of similar keys
				if (value instanceof JsonList) {

					if (tagName != null && !emittedHeader) {
						sb.append('>');
						emittedHeader = true;
					}

					ja = (JsonList) value;
					for (Iterator i = ja.iterator(); i.hasNext();) {
						value = i.next();
						if (value instanceof JsonList) {
							sb.append('<');
							sb.append(key);
							sb.append('>');
							sb.append(toXml(value));
							sb.append("</");
							sb.append(key);
							sb.append('>');
						} else {
							sb.append(toXml(value, key));
						}
					}
				} else {
					// An empty string becomes a self-closing "<key/>".
					if ("".equals(value)) {
						if (tagName != null && !emittedHeader) {
							sb.append('>');
							emittedHeader = true;
						}
						sb.append('<');
						sb.append(key);
						sb.append("/>");
					} else {
						if (tagName != null && !emittedHeader) {
							sb.append('>');
							emittedHeader = true;
						}
						sb.append(toXml(value, key));
					}
				}
			}
			if (tagName != null) {
				if (!emittedHeader) {
					sb.append('>');
				}
				sb.append("</");
				sb.append(tagName);
				sb.append('>');
			}

		return sb.toString();

	} else {
		// Lists and arrays emit one element per item with no wrapper element.
		if (object != null && (object instanceof JsonList || object.getClass().isArray())) {
			if (object.getClass().isArray()) {
				ja = new JsonList(object);
			} else {
				ja = (JsonList) object;
			}
			for (Iterator i = ja.iterator(); i.hasNext();) {
				Object val = i.next();
				// XML tags in array element are not represented.
				sb.append(toXml(val, (tagName == null ? "array" : tagName)));
			}
			return sb.toString();
		} else {
			// Null becomes the text "null". An empty string with a tag gives "<tag/>".
			string = (object == null) ? "null" : escapeXml(object.toString());
			return (tagName == null) ? "\"" + string + "\""
					: (string.length() == 0) ? "<" + tagName + "/>" : "<" + tagName
					+ ">" + string + "</" + tagName + ">";
		}
	}
}
}
