package arc.xml.xpath.parser;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;
import archive.AttributeConstructor;
import archive.AttributeStep;
import archive.ElementConstructor;
import archive.ElementStep;
import archive.XPathExpression;
import archive.XPathLiteral;
import archive.XPathOr;
import archive.XPathPosition;
import archive.XPathUnion;

/**
 * Compiles paths with predicates: steps "name", "*", "..", "@attr", each element step followed by
 * predicates "[n]", "[@a]", "[@a='v']", "[child='v']", "[.='v']", "[text()='v']", "!=" instead of
 * "=", joined with "and"/"or" and grouped with parentheses.
 */
public final class XPathCompiler {

	private final String text;
	private int pos = 0;

	private XPathCompiler(String text) {
		this.text = text;
	}

	public static XPath compile(String path) throws ExSyntaxError, XPath.ExInvalid {
		return new XPathCompiler(path).path();
	}

	private XPath path() {
		XPath xpath = new XPath();
		while (true) {
			if (peek() == '@') {
				pos++;
				String name = name();
				xpath.addStep(new AttributeStep(name));
				if (pos < text.length())
					throw new XPath.ExInvalid(text.substring(pos), "trailing separators after attribute");
				return xpath;
			}
			ElementStep step = new ElementStep(name());
			while (peek() == '[') {
				pos++;
				XPathExpression e = or();
				skipSpace();
				expect(']');
				step.predicate = step.predicate == null ? e : new XPathUnion(step.predicate, e);
			}
			xpath.addStep(step);
			if (pos >= text.length())
				return xpath;
			expect('/');
		}
	}

	private XPathExpression or() {
		XPathExpression e = and();
		while (keyword("or"))
			e = new XPathOr(e, and());
		return e;
	}

	private XPathExpression and() {
		XPathExpression e = primary();
		while (keyword("and"))
			e = new XPathUnion(e, primary());
		return e;
	}

	private XPathExpression primary() {
		skipSpace();
		char c = peek();
		if (c == '(') {
			pos++;
			XPathExpression e = or();
			skipSpace();
			expect(')');
			return e;
		}
		if (Character.isDigit(c)) {
			int start = pos;
			while (Character.isDigit(peek()))
				pos++;
			return new XPathPosition(Integer.parseInt(text.substring(start, pos)));
		}
		boolean attribute = false;
		if (c == '@') {
			attribute = true;
			pos++;
		}
		String name = name();
		if (!attribute && name.equals("text") && text.startsWith("()", pos)) {
			pos += 2;
			name = "text()";
		}
		skipSpace();
		int kind = 0;
		XPathExpression value = null;
		if (text.startsWith("!=", pos)) {
			pos += 2;
			kind = 2;
		} else if (peek() == '=') {
			pos++;
			kind = 1;
		}
		if (kind != 0)
			value = literal();
		return attribute ? new AttributeConstructor(name, kind, value) : new ElementConstructor(name, kind, value);
	}

	private XPathExpression literal() {
		skipSpace();
		char q = peek();
		int start;
		if (q == '\'' || q == '"') {
			start = ++pos;
			int end = text.indexOf(q, start);
			if (end == -1)
				throw error("unterminated string");
			pos = end + 1;
			return new XPathLiteral(text.substring(start, end));
		}
		start = pos;
		while (pos < text.length() && (Character.isLetterOrDigit(peek()) || peek() == '.' || peek() == '-'))
			pos++;
		if (start == pos)
			throw error("value expected");
		return new XPathLiteral(text.substring(start, pos));
	}

	private String name() {
		skipSpace();
		if (text.startsWith("..", pos)) {
			pos += 2;
			return "..";
		}
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ':' || c == '*'
					|| (c == '.' && pos > start))
				pos++;
			else
				break;
		}
		if (start == pos) {
			if (peek() == '.') {
				pos++;
				return ".";
			}
			throw error("name expected");
		}
		return text.substring(start, pos);
	}

	private boolean keyword(String k) {
		skipSpace();
		if (text.startsWith(k, pos) && pos + k.length() < text.length()
				&& !Character.isLetterOrDigit(text.charAt(pos + k.length()))) {
			pos += k.length();
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (peek() != c)
			throw error("'" + c + "' expected");
		pos++;
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private ExSyntaxError error(String msg) {
		return new ExSyntaxError(text, pos, msg);
	}
}
