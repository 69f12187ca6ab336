package arc.function.parser;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import archive.ContextNode;
import archive.ContextStack;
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
 * </pre>
 * '.' is the context item, e.g. the item that 'filter' tests.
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
		if (c == '.' && !(pos + 1 < text.length() && isNameChar(text.charAt(pos + 1)))) {
			pos++;
			return new ContextItem();
		}
		if (!Character.isLetter(c) && c != '_') {
			throw error("unexpected '" + c + "'");
		}
		int start = pos;
		String name = name();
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
