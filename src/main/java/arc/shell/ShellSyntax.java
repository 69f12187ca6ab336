/*
 * Parses shell argument text into a list of ParsedElement and can build an XML tree from that
 * list. parseElementsFrom joins the parts into one string, and parseElementList reads it as
 * elements of the form ':name', each followed by '-qualifier value' pairs, words that form its
 * value, and an optional nested list between '<' and '>'. When vars is given, '$name' values are
 * replaced from it. addElements then turns the parsed list into XmlElement children, with the
 * qualifier pairs as attributes.
 */
package arc.shell;

import archive.ParsedElement;
import archive.XmlAttribute;
import archive.XmlElement;
import archive.QuotedValue;
import arc.utils.Parser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShellSyntax {
	public static List parseElements(String[] parts) {
		return parseElementsFrom(parts, 0, (Map)null);
	}

	public static List parseElementsFrom(String[] parts, int startAt) {
		return parseElementsFrom(parts, startAt, (Map)null);
	}

	public static List parseElementsFrom(String[] parts, int startAt, Map vars) {
		// Returns null when no part lies at or after startAt.
		if (parts != null && parts.length > startAt) {
			StringBuilder sb = new StringBuilder(512);

			for(int i = startAt; i < parts.length; ++i) {
				String part;
				if ((part = parts[i]) != null) {
					if (i > startAt) {
						sb.append(' ');
					}

					// quote parts containing spaces so they stay one token
					boolean quote = false;
					// Quoting applies only when more than one part is given; a lone part is used
					// as it is.
					if (parts.length > 1 && parts[i].indexOf(32) != -1 && !parts[i].startsWith("\"")) {
						sb.append('"');
						quote = true;
					}

					sb.append(parts[i]);
					if (quote) {
						sb.append('"');
					}
				}
			}

			String text = sb.toString();
			Parser parser = new Parser(new StringReader(text));
			return parseElementList(text, parser, false, vars);
		} else {
			return null;
		}
	}

	/**
	 * Tokens :a, -x, 1, hello, world give one element with name a, qualifiers [x, 1] and value
	 * "hello world". With required true, the call is parsing a nested list, which must end with
	 * '>'; running out of tokens there is an error. At the top level, a '>' is an error.
	 */
	private static List parseElementList(String text, Parser parser, boolean required, Map vars) {
		try {
			List elements = new ArrayList();
			String elementName = null;
			List mods = null;
			List children = null;
			String value = null;
			int location = 0;
			boolean done = false;

			while(!done) {
				// value is not null when the previous element ended on a ':name' token, and that
				// token is reused as the next element's start.
				if (value == null) {
					location = parser.position;
					if ((value = parser.readUntil(new char[]{' ', '\n'})) == null) {
						if (required) {
							throw new ExSyntax(text, location, "missing closing '>'");
						}

						return elements;
					}
				}

				if (value.equals(">")) {
					if (!required) {
						throw new ExSyntax(text, location, "unexpected end of element '>'");
					}
					break;
				}

				if (value.charAt(0) != ':') {
					throw new ExSyntax(text, location, "expected element name in the form ':name'. Found '" + value + "'");
				}

				String name = value.substring(1);

				while(true) {
					location = parser.position;

					QuotedValue v;
					try {
						v = parser.nextToken();
					} catch (Parser.ExMissingLeadingQuote quoteError) {
						throw new ExSyntax(text, location, quoteError.getMessage());
					} catch (Parser.ExMissingClosingQuote quoteError) {
						throw new ExSyntax(text, location, quoteError.getMessage());
					}

					if (v == null) {
						if (required) {
							throw new ExSyntax(text, location, "missing closing '>'");
						}

						done = true;
						break;
					}

					value = v.text;
					// A quoted token becomes the whole value and ends the element, and any words
					// read before it are discarded.
					if (v.quoted) {
						elementName = value;
						value = null;
						break;
					}

					boolean accepted = false;
					if (value.charAt(0) == '-') {
						String tempValue = value;
						// a negative number is a value, not a qualifier
						if (value != null && tempValue.length() >= 2 && tempValue.charAt(0) == '-' && Character.isDigit(tempValue.charAt(1))) {
							accepted = true;
						} else {
							String qualifierName = value.substring(1);
							if (mods == null) {
								mods = new ArrayList();
							}

							mods.add(qualifierName);
							int qualifierLocation = parser.position;

							QuotedValue par;
							try {
								par = parser.nextToken();
							} catch (Parser.ExMissingLeadingQuote quoteError) {
								throw new ExSyntax(text, qualifierLocation, "missing leading quote");
							} catch (Parser.ExMissingClosingQuote quoteError) {
								throw new ExSyntax(text, qualifierLocation, "missing closing quote");
							}

							if (par == null) {
								throw new ExSyntax(text, qualifierLocation, "missing value for qualifier");
							}

							value = par.text;
							// An unquoted value that starts with ':' or '-' would be another
							// element or qualifier, so it is rejected; quote it to use such text.
							if (!par.quoted && (value.charAt(0) == ':' || value.charAt(0) == '-')) {
								throw new ExSyntax(text, qualifierLocation, "missing value for qualifier");
							}

							mods.add(value);
						}
					} else if (value.equals("\\\\<")) {
						value = "<";
						accepted = true;
					} else if (value.equals("\\\\>")) {
						value = ">";
						accepted = true;
					} else if (value.equals(":")) {
						value = ":";
						accepted = true;
					} else {
						if (value.charAt(0) == ':') {
							break;
						}

						if (value.equals("<")) {
							// The nested call consumes tokens up to its matching '>', and its list
							// replaces any children set earlier for this element.
							children = parseElementList(text, parser, true, vars);
						} else {
							if (value.equals(">")) {
								if (!required) {
									throw new ExSyntax(text, location, "unexpected end of element '>'");
								}

								done = true;
								break;
							}

							accepted = true;
						}
					}

					if (accepted) {
						if (elementName == null) {
							elementName = value;
							continue;
						}

						// Value words are joined with single spaces.
						elementName = elementName + " " + value;
					}
				}

				String[] qualifiers = null;
				if (mods != null) {
					qualifiers = (String[])mods.toArray(new String[mods.size()]);
				}

				if (vars != null) {
					if (qualifiers != null) {
						// Qualifiers are stored as name, value pairs, so only the values at odd
						// indices are expanded.
						for(int i = 1; i < qualifiers.length; i += 2) {
							qualifiers[i] = expandVariable(qualifiers[i], vars);
						}
					}

					elementName = expandVariable(elementName, vars);
				}

				elements.add(new ParsedElement(name, qualifiers, elementName, children));
				elementName = null;
				mods = null;
				children = null;
			}

			return elements;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Only a whole value starting with '$' is replaced; a name missing from vars leaves the text
	 * unchanged, '$' included.
	 */
	private static String expandVariable(String value, Map vars) {
		if (vars == null) {
			return value;
		} else if (value == null) {
			return null;
		} else if (!value.startsWith("$")) {
			return value;
		} else {
			String name = value.substring(1);
			if (vars.containsKey(name)) {
				Object tempObj = vars.get(name);
				value = (String)tempObj;
				return value;
			} else {
				return value;
			}
		}
	}

	public static void addElements(XmlElement element, Collection children) {
		if (children != null) {
			Iterator iterator = children.iterator();

			while(iterator.hasNext()) {
				ParsedElement child = (ParsedElement)iterator.next();
				String childName = child.name;
				XmlElement childElem = new XmlElement(childName, child.value);
				String[] atts;
				if ((atts = child.qualifiers) != null) {
					// Qualifiers are read two at a time, as name and value; the parser always adds
					// them in pairs.
					for(int i = 0; i < atts.length; i += 2) {
						childElem.addAttribute(new XmlAttribute(atts[i], atts[i + 1]));
					}
				}

				element.addChild(childElem);
				addElements(childElem, child.children);
			}
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	/**
	 * A syntax error in shell-syntax text: the text, the position of the error and the message.
	 */
	public static class ExSyntax extends Exception {
		public final String text;
		public final int position;

		public ExSyntax(String text, int position, String msg) {
			super(msg);
			this.text = text;
			this.position = position;
		}

		/**
		 * Cuts input to breakPoint characters and adds " ... "; a breakPoint beyond the input
		 * length throws.
		 */
		public static String abbreviate(String input, int breakPoint) {
			return input.substring(0, breakPoint) + " ... ";
		}
	}
}
