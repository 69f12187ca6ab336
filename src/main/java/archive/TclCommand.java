package archive;

import tcl.lang.TclException;

/**
 * A command bound to a name in the interpreter. argv[0] is the name it was invoked by.
 */
public interface TclCommand {
	void invoke(TclInterpreter interp, TclValue[] argv) throws TclException;
}
