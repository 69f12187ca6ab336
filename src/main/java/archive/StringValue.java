package archive;

import tcl.lang.TclString;

/**
 * Makes string values for the interpreter.
 */
public final class StringValue {
	private StringValue() {
	}

	public static TclValue newInstance(String value) {
		return new TclValue(TclString.newInstance(value == null ? "" : value));
	}
}
