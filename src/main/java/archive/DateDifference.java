/*
 * Implements a two-argument function that measures how long ago a Date lies, using
 * Clock.currentTimeMillis, and expresses the result in a named unit. The first argument must
 * already be a Date; strings and numbers yield null, as do a null date and an unrecognised unit
 * name. Unit names are compared without regard to case.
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

public final class DateDifference extends NamedFunction {

	public static final FunctionFactory FACTORY = new DateDifferenceFactory();

	public DateDifference(List args) throws InvalidNumberOfArguments {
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

		Object date;
		date = evaluateArgument(0);

		String format;
		// String.valueOf turns a null unit into the text "null", which matches no unit, so the
		// result is null rather than an exception.
		format = String.valueOf(evaluateArgument(1));

		Date d;
		long msdiff;
		String unit;

		if (date == null) {
			return null;
		}

		if (date instanceof Date) {
			d = (Date) date;
		} else {
			return null;
		}

		// The difference is positive for past dates and negative for future ones; long division
		// truncates toward zero, so a date 90 minutes ahead gives -1 in hours.
		msdiff = Clock.currentTimeMillis() - d.getTime();

		unit = format;

		if (unit.equalsIgnoreCase("millisecs")) {
			return msdiff;
		} else {
			if (unit.equalsIgnoreCase("secs")) {
				return msdiff / 1000L;
			} else {
				if (unit.equalsIgnoreCase("minutes")) {
					return msdiff / (1000L * 60);
				} else {
					if (unit.equalsIgnoreCase("hours")) {
						return msdiff / (1000L * 60 * 60);
					} else {
						if (unit.equalsIgnoreCase("days")) {
							return msdiff / (1000L * 60 * 60 * 24);
						} else {
							if (unit.equalsIgnoreCase("weeks")) {
								return msdiff / (1000L * 60 * 60 * 24 * 7);
							} else {
								if (unit.equalsIgnoreCase("months")) {
									// A month is a twelfth of a 365-day year: 31,536,000,000 / 12
									// = 2,628,000,000 ms, about 30.4 days.
									return msdiff / (1000L * 60 * 60 * 24 * 365 / 12);
								}
								// a year is counted as 52 weeks
								if (unit.equalsIgnoreCase("years")) {
									return msdiff / (1000L * 60 * 60 * 24 * 7 * 52);
								}
							}
						}
					}
				}
			}
		}

		return null;
	}
}
