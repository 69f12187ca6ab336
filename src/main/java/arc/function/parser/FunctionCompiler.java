package arc.function.parser;

import arc.function.ExSyntaxError;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import archive.ContextNode;
import archive.ContextStack;
import archive.ElementContext;
import archive.Expression;
import archive.FunctionFactory;
import archive.FunctionLibrary;
import archive.VariableReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiles the text of an expression into an Expression tree.
 *
 * <pre>
 * expr     := call | variable | literal | '.'
 * call     := name '(' [ expr { ',' expr } ] ')'
 * variable := name                       (read from the current VariableScope)
 * literal  := 'text' | "text" | number   (a doubled quote stands for one quote)
 * name     := letter { letter | digit | '_' | '-' | '.' | ':' }
 * path     := '@'... | '/'... | './'... | name '/'... | name '['...
 * </pre>
 * '.' is the context item, e.g. the item that 'filter' tests. A path is evaluated on the element
 * of the current ElementContext (the entry being exported): its value, or the list of its values
 * when it selects several nodes.
 */
public final class FunctionCompiler {

	private final String text;
	private final FunctionLibrary library;
	private int pos;

	private FunctionCompiler(String text, FunctionLibrary library) {
		this.text = text;
		this.library = library;
	}

	public static Expression compile(String text, FunctionLibrary library) throws ExSyntaxError, InvalidNumberOfArguments {
		if (text == null) {
			throw new ExSyntaxError("", 0, "no expression");
		}
		FunctionCompiler c = new FunctionCompiler(text, library);
		Expression e = c.expression();
		c.skipSpace();
		if (c.pos < text.length()) {
			throw c.error("unexpected '" + text.charAt(c.pos) + "'");
		}
		return NamedFunction.simplify(e);
	}

	private Expression expression() throws ExSyntaxError, InvalidNumberOfArguments {
		skipSpace();
		if (pos >= text.length()) {
			throw error("expression expected");
		}
		char c = text.charAt(pos);
		if (c == '\'' || c == '"') {
			return new Literal(string(c));
		}
		if (Character.isDigit(c) || ((c == '-' || c == '+') && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
			return new Literal(number());
		}
		if (c == '@' || c == '/' || (c == '.' && pos + 1 < text.length() && text.charAt(pos + 1) == '/')) {
			return new ElementPath(path(pos));
		}
		if (c == '.' && !(pos + 1 < text.length() && isNameChar(text.charAt(pos + 1)))) {
			pos++;
			return new ContextItem();
		}
		if (!Character.isLetter(c) && c != '_') {
			throw error("unexpected '" + c + "'");
		}
		int start = pos;
		String name = name();
		if (pos < text.length() && (text.charAt(pos) == '/' || text.charAt(pos) == '[')) {
			return new ElementPath(path(start));
		}
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			List<Expression> args = arguments();
			FunctionFactory factory = library.factory(name);
			if (factory == null) {
				throw new ExSyntaxError(text, start, "unknown function '" + name + "'");
			}
			return factory.create(args);
		}
		return new VariableReference(name);
	}

	private List<Expression> arguments() throws ExSyntaxError, InvalidNumberOfArguments {
		List<Expression> args = new ArrayList<Expression>();
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == ')') {
			pos++;
			return args;
		}
		while (true) {
			args.add(expression());
			skipSpace();
			if (pos >= text.length()) {
				throw error("missing ')'");
			}
			char c = text.charAt(pos++);
			if (c == ')') {
				return args;
			}
			if (c != ',') {
				pos--;
				throw error("',' or ')' expected");
			}
		}
	}

	private String string(char quote) throws ExSyntaxError {
		int start = pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote) {
				if (pos < text.length() && text.charAt(pos) == quote) {
					sb.append(quote);
					pos++;
					continue;
				}
				return sb.toString();
			}
			sb.append(c);
		}
		throw new ExSyntaxError(text, start, "unterminated string");
	}

	private Number number() throws ExSyntaxError {
		int start = pos;
		if (text.charAt(pos) == '-' || text.charAt(pos) == '+') {
			pos++;
		}
		boolean decimal = false;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isDigit(c)) {
				pos++;
			} else if (c == '.' && !decimal && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
				decimal = true;
				pos++;
			} else {
				break;
			}
		}
		String s = text.substring(start, pos);
		try {
			if (decimal) {
				return Double.valueOf(s);
			}
			return Long.valueOf(s);
		} catch (NumberFormatException ex) {
			throw new ExSyntaxError(text, start, "invalid number '" + s + "'");
		}
	}

	private String name() {
		int start = pos;
		while (pos < text.length() && isNameChar(text.charAt(pos))) {
			pos++;
		}
		return text.substring(start, pos);
	}

	/**
	 * Reads a path from start up to a ',', ')' or white space outside brackets and quotes.
	 */
	private String path(int start) throws ExSyntaxError {
		pos = start;
		int depth = 0;
		char quote = 0;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (depth == 0 && (c == ',' || c == ')' || Character.isWhitespace(c))) {
				break;
			}
			pos++;
		}
		if (quote != 0 || depth != 0) {
			throw new ExSyntaxError(text, start, "unterminated path");
		}
		return text.substring(start, pos);
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private ExSyntaxError error(String message) {
		return new ExSyntaxError(text, pos, message);
	}

	/**
	 * A path evaluated on the element of the current ElementContext.
	 */
	private static final class ElementPath implements Expression {

		private final String path;

		ElementPath(String path) {
			this.path = path;
		}

		@Override
		public Object evaluate() throws MissingElementContextException {
			ElementContext context = ElementContext.current.get();
			if (context == null || context.element == null) {
				throw new MissingElementContextException("No element to evaluate path '" + path + "' on");
			}
			List values = context.element.selectValues(path.startsWith("./") ? path.substring(2) : path);
			if (values == null) {
				return null;
			}
			return (values.size() == 1) ? values.get(0) : values;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	/**
	 * The context item: the innermost item on the ContextStack, or null when there is none.
	 */
	private static final class ContextItem implements Expression {

		@Override
		public Object evaluate() {
			ContextNode node = ContextStack.peek();
			return (node == null) ? null : node.item;
		}

		@Override
		public String toString() {
			return ".";
		}
	}

}
