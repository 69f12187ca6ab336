/*
 * Implements a two-argument membership test whose meaning depends on the runtime type of the first
 * argument. A collection is searched for the key. A string, or any other type that is not a
 * Selector, gets a substring search on the string forms of both values. A Selector is tested with
 * a NameMatcher. A null in either argument yields false.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class Contains extends NamedFunction {

	public static final FunctionFactory FACTORY = new ContainsFactory();

	public Contains(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(2, 2);
	}

	@Override
	public Object evaluate()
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
		// =========================================================================

		Object arg;
		// Both arguments are evaluated before the null check, so the key expression is still
		// evaluated when the first argument is null.
		arg = evaluateArgument(0);

		Object key;
		key = evaluateArgument(1);

		if ((arg == null) || (key == null)) {
			return false;
		}

		if (arg instanceof Collection) {
			// Uses the collection's own contains, so matching follows element equals: a key of
			// Integer 5 finds an Integer 5 but not the string "5".
			return ((Collection) arg).contains(key);
		}

		if (arg instanceof String) {
			return arg.toString().contains(key.toString());
		}

		// Selector values are tested against a NameMatcher built from the key's string.
		if (arg instanceof Selector) {
			return ((Selector) arg).test(new NameMatcher((key == null) ? (null) : (key.toString())));
		}
		// Any other type, such as a number, falls back to a substring test on string forms, so
		// 12345 contains the key 34.
		return arg.toString().contains(key.toString());
	}

}
