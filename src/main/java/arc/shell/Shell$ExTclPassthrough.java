package arc.shell;

import tcl.lang.TclException;

/**
 * Carries a Java failure through the interpreter as a Tcl exception, so evaluate and evalTcl can
 * rethrow the original.
 */
public class Shell$ExTclPassthrough extends TclException {
	public Throwable cause;

	public Shell$ExTclPassthrough(Throwable cause) {
		super(1);
		this.cause = cause;
	}
}
