/*
 * Implements 'count', which takes one argument and reports how many values it holds: zero for
 * null, the size of a collection, and one for any other single value.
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

public final class Count extends NamedFunction {

	public static final FunctionFactory FACTORY = new CountFactory();

	public Count(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 1);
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

		Object query;
		if ((query = evaluateArgument(0)) == null) {
			// A null result counts as nothing, the same as an empty collection, which also gives
			// zero through size().
			return 0;
		}
		if (query instanceof Collection) {
			return ((Collection) query).size();
		}
		// Any non-collection counts as one value, including an empty string or a numeric 0.
		return 1;
	}
}
