/*
 * Implements 'dateparse', which turns a value into a Date. Dates pass through, a single argument
 * is parsed by DateParser.parseDate, and extra arguments give SimpleDateFormat patterns that are
 * tried in order until one parses. Failures, including checked exceptions, are rethrown unchecked
 * through sneakyThrow.
 */
package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DateParse extends NamedFunction {

	public static final FunctionFactory FACTORY = new DateParseFactory();

	public DateParse(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, Integer.MAX_VALUE);
	}

	@Override
	public Object evaluate() {
		// =========================

		try {
			Object dobj;
			if ((dobj = evaluateArgument(0)) == null) {
				return null;
			}
			if (dobj instanceof java.util.Date) {
				return dobj;
			}
			if ((getArgumentCount() == 1)) {
				return DateParser.parseDate(dobj.toString());
			}
			List formats = new ArrayList();
			for (int i = 1; i < getArgumentCount(); ++i) {
				// Duplicate patterns are skipped, keeping first-seen order so that each pattern is
				// attempted once.
				if (formats.contains(evaluateArgument(i).toString()) == false) {
					formats.add(evaluateArgument(i).toString());
				}
			}

			if (formats.isEmpty()) {
				formats.add("dd-MMM-yyyy HH:mm:ss");
			}
			for (Iterator it = formats.iterator(); it.hasNext();) {
				java.util.Date d;
				SimpleDateFormat f;
				(f = new SimpleDateFormat((String) it.next())).setLenient(true);
				try {
					if ((d = f.parse(dobj.toString())) == null) {
						continue;
					}
					return d;
				} catch (java.lang.Throwable e) {}
			}
			// Reached only after every pattern has failed to parse the value.
			throw new java.lang.Exception("Unable to parse date '" + dobj.toString() + "'");
		} catch (java.lang.Throwable $ex) {
			throw sneakyThrow($ex);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
