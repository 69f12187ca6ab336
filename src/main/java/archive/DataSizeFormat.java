/*
 * Implements 'data.size.format', turning a byte count into text through ByteSizes: formatSize for
 * base 10, the default, and formatSizeBinary for base 2. The value may be a Number or any object
 * whose string form parses as a double. Any failure is rethrown unchecked through sneakyThrow, so
 * checked exceptions can leave evaluate without being declared.
 */
package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

public final class DataSizeFormat extends NamedFunction {

	public static final FunctionFactory FACTORY = new DataSizeFormatFactory();

	public DataSizeFormat(List args) throws InvalidNumberOfArguments {
		super(FACTORY, args);
		checkArgumentCount(1, 2);
	}

	@Override
	public Object evaluate() {
		// =========================

		try {
			Object dobj;
			Number num;
			if ((dobj = evaluateArgument(0)) == null) {
				return null;
			}
			if (dobj instanceof Number) {
				num = (Number) dobj;
			} else {
				// Fractions are dropped later by longValue, so "1536.9" is formatted as 1536
				// bytes; non-numeric text throws NumberFormatException.
				num = Double.parseDouble(dobj.toString());
			}
			int base = 10;
			if (getArgumentCount() > 1) {
				Object bobj;
				if ((bobj = evaluateArgument(1)) instanceof Number) {
					// intValue truncates, so a base of 2.5 is treated as 2.
					base = ((Number) bobj).intValue();
				} else {
					throw new java.lang.Exception("data.size.format: expected numeric for base, found: " + bobj);
				}
			}
			switch (base) {
			case 10:
				return ByteSizes.formatSize(num.longValue());
			case 2:
				return ByteSizes.formatSizeBinary(num.longValue());
			default:
				throw new java.lang.Exception("data.size.format: expected 2 or 10 for base, found " + base);
			}
		} catch (java.lang.Throwable $ex) {
			throw sneakyThrow($ex);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
