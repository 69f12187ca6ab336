package arc.function;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import archive.Expression;
import archive.FunctionFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base of the functions of the expression language: a call of the function its factory names,
 * with a list of argument expressions.
 */
public abstract class NamedFunction implements Expression {

	/**
	 * The number of arguments given to a function is outside the range it takes.
	 */
	public static class InvalidNumberOfArguments extends Exception {

		public InvalidNumberOfArguments(String name, int count, int min, int max) {
			super("Function '" + name + "' takes " + describe(min, max) + " argument(s), but " + count + " given");
		}

		private static String describe(int min, int max) {
			if (min == max) {
				return String.valueOf(min);
			}
			if (max == Integer.MAX_VALUE) {
				return "at least " + min;
			}
			return min + " to " + max;
		}
	}

	private final FunctionFactory factory;
	private final List<Expression> arguments;

	public NamedFunction(FunctionFactory factory, List arguments) {
		this.factory = factory;
		this.arguments = (arguments == null) ? new ArrayList<Expression>() : new ArrayList<Expression>(arguments);
	}

	public String getName() {
		return factory.getName();
	}

	public int getArgumentCount() {
		return arguments.size();
	}

	public Expression getArgument(int i) {
		return arguments.get(i);
	}

	/**
	 * Returns argument i when it is itself a function call, else null.
	 */
	public NamedFunction getNestedFunction(int i) {
		Expression e = arguments.get(i);
		return (e instanceof NamedFunction) ? (NamedFunction) e : null;
	}

	/**
	 * Checks the argument count against min..max; Integer.MAX_VALUE means no upper bound.
	 */
	protected void checkArgumentCount(int min, int max) throws InvalidNumberOfArguments {
		int n = arguments.size();
		if (n < min || n > max) {
			throw new InvalidNumberOfArguments(getName(), n, min, max);
		}
	}

	protected Object evaluateArgument(int i)
			throws HierarchicalId.ExNotHierarchicalId,
			       XmlDocType.ExInvalid,
			       FunctionErrorException,
			       MissingElementContextException,
			       XmlDoc.ExInvalidPathSyntax,
			       XmlDoc.ExParseError,
			       ExSyntaxError,
			       XPath.ExInvalid,
			       ParseException,
			       ParserConfigurationException,
			       SAXException {
		return arguments.get(i).evaluate();
	}

	/**
	 * Evaluates every argument in order and returns the values as a list.
	 */
	protected List evaluateArguments() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		List values = new ArrayList(arguments.size());
		try {
			for (int i = 0; i < arguments.size(); i++) {
				values.add(evaluateArgument(i));
			}
		} catch (java.lang.Throwable t) {
			throw sneakyThrow(t);
		}
		return values;
	}

	/**
	 * Simplifies the nested calls first; a function that can be rewritten overrides this.
	 */
	protected Expression simplify() throws InvalidNumberOfArguments {
		for (int i = 0; i < arguments.size(); i++) {
			arguments.set(i, simplify(arguments.get(i)));
		}
		return this;
	}

	/**
	 * The simplified form of any expression: function calls are simplified, others stay as they are.
	 */
	public static Expression simplify(Expression e) throws InvalidNumberOfArguments {
		if (e instanceof NamedFunction) {
			return ((NamedFunction) e).simplify();
		}
		return e;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getName()).append('(');
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(arguments.get(i));
		}
		return sb.append(')').toString();
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
