/*
 * Implements a one-argument function that builds a java.util.Date from a millisecond timestamp
 * given as a String or a Number. A null argument, or a value of any other type, yields null.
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
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateFunction extends NamedFunction {

	public static final FunctionFactory FACTORY = new DateFactory();

	public DateFunction(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 1);
	}

	@Override
	public Object evaluate() throws HierarchicalId.ExNotHierarchicalId,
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

		{
			Object sig;
			if ((sig = evaluateArgument(0)) == null) {
				return null;
			}

			if (sig instanceof String) {
				// The whole string must be a decimal long, so "1000" gives one second after the
				// epoch, while "1.5e3" or "2020-01-01" throws NumberFormatException.
				return new Date(Long.parseLong(sig.toString()));
			} else {
				if (sig instanceof Number) {
					// longValue truncates fractions, so 1999.9 becomes 1999 ms.
					return new Date(((Number) sig).longValue());
				}
			}

			// A Date argument is neither a String nor a Number, so it also reaches this null.
			return null;
		}
	}
}
