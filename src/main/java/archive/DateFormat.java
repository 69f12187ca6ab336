/*
 * Implements 'dateformat', which renders a value as text with a SimpleDateFormat pattern and an
 * optional time zone. Its arguments are the value, an optional pattern and an optional zone ID; a
 * missing or null pattern falls back to DEFAULT_FORMAT. A collection is formatted element by
 * element through a DateFormatMapper passed to ContentEntry.map, while a single value goes
 * straight to formatDate, which both paths share.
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
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateFormat extends NamedFunction {

	public static final FunctionFactory FACTORY = new DateFormatFactory();

	private static final String DEFAULT_FORMAT = "dd-MMM-yyyy HH:mm:ss";

	public DateFormat(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 3);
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

		Object query, df, tz;
		if ((query = evaluateArgument(0)) == null) {
			return null;
		}
		String format;
		{
			String timeZone;
			if (getArgumentCount() > 1) {
				// A null pattern argument still counts as supplied, so the zone in the third
				// argument is read either way.
				if ((df = evaluateArgument(1)) != null) {
					format = df.toString();
				} else {
					format = DEFAULT_FORMAT;
				}
				if (getArgumentCount() > 2) {
					if ((tz = evaluateArgument(2)) != null) {
						timeZone = tz.toString();
					} else {
						timeZone = null;
					}
				} else {
					timeZone = null;
				}
			} else {
				format = DEFAULT_FORMAT;
				timeZone = null;
			}

			if (query instanceof Collection) {
				PathQuery mapper = new DateFormatMapper(this, format, timeZone);
				return ContentEntry.map((Collection) query, mapper);
			}
			return formatDate(query, format, timeZone);
		}
	}
	// =========================================================================

	static Object formatDate(Object query, String format, String timeZone) {
		// ===================

		Date date;
		// Dates are used as they are, Numbers are read as milliseconds since the epoch, and
		// anything else is parsed from its string form by DateTime.parse, with any failure giving
		// null.
		if (query instanceof Date) {
			if ((date = (Date) query) == null) {
				return null;
			}
		} else {
			if (query instanceof Number) {
				if ((date = new Date(((Number) query).longValue())) == null) {
					return null;
				}
			} else {
				try {
					if ((date = DateTime.parse(query.toString())) == null) {
						return null;
					}
				} catch (java.lang.Throwable e) {
					return null;
				}
			}
		}
		SimpleDateFormat f;
		// Each call builds its own formatter, so no SimpleDateFormat, which is not thread-safe, is
		// shared between evaluations; an invalid pattern throws IllegalArgumentException here.
		f = new SimpleDateFormat(format);
		if (timeZone != null) {
			f.setTimeZone(TimeZone.getTimeZone(timeZone));
		}

		// Without a zone the JVM default applies; for example, the number 0 with pattern "yyyy"
		// and zone "UTC" gives "1970".
		return f.format(date);
	}
}
