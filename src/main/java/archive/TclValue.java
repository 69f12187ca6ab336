package archive;

import tcl.lang.TclObject;

/**
 * A Tcl value as the shell sees it: the interpreter's object, read as a string.
 */
public class TclValue {
	final TclObject object;

	TclValue(TclObject object) {
		this.object = object;
	}

	@Override
	public String toString() {
		return object == null ? "" : object.toString();
	}
}
