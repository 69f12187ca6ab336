/*
 * Implements a function that parses its first argument's string form with DateTime.parse,
 * optionally in a time zone named by the second argument, and wraps the parsed Date in a
 * DateValue. A null argument, a ParseException or a null parse result each yields null.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.utils.DateTime;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateExpression extends NamedFunction {

	public static final FunctionFactory FACTORY = new DateExpressionFactory();

	public DateExpression(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 2);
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

		Object value;
		if ((value = evaluateArgument(0)) == null) {
			return null;
		}
		String expr = value.toString();
		// With only one argument the time zone stays null, and DateTime.parse receives null.
		TimeZone tz = null;
		if (getArgumentCount() > 1) {
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a
			// misspelt zone parses in GMT instead of failing.
			tz = TimeZone.getTimeZone(evaluateArgument(1).toString());
		}
		Date dt;
		try {
			dt = DateTime.parse(expr, tz);
		} catch (ParseException ex) {
			return null;
		}
		if (dt == null) {
			return null;
		}
		return new DateValue(dt);
	}

}
