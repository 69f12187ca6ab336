package archive;

/**
 * Told of a global variable before the interpreter reads or changes it, with the value it has then
 * (null when it does not exist). element is null for a scalar or a whole array.
 */
public interface VarTraceListener {
	void recordVarChange(String name, String element, TclValue oldValue);
}
