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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Function 'year' with one or two arguments: the year of a date (a Date, epoch milliseconds or
 * date text), in the zone named by the second argument or the JVM default zone. Null gives null.
 */
public final class YearExpression extends NamedFunction {

	public static final FunctionFactory FACTORY = new YearFunction();

	public YearExpression(List args) throws InvalidNumberOfArguments {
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
		Object v = evaluateArgument(0);
		if (v == null) {
			return null;
		}
		TimeZone tz = (getArgumentCount() > 1) ? TimeZone.getTimeZone(evaluateArgument(1).toString()) : TimeZone.getDefault();
		Date d;
		if (v instanceof Date) {
			d = (Date) v;
		} else if (v instanceof Number) {
			d = new Date(((Number) v).longValue());
		} else {
			d = DateTime.parse(v.toString(), tz);
		}
		Calendar c = Calendar.getInstance(tz);
		c.setTime(d);
		return c.get(Calendar.YEAR);
	}

}
