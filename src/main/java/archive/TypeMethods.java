package archive;

/**
 * Methods a value type may offer beyond those of Type.
 */
public interface TypeMethods {

	/**
	 * Applies the type's case mode to a string value; unchanged by default.
	 */
	default String applyCase(String s) {
		return s;
	}

}
