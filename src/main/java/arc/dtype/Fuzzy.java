package arc.dtype;

/**
 * A three-way (plus unknown) truth value: whether a date type is fuzzy, i.e. carries a time of day.
 */
public enum Fuzzy {

	YES, MAYBE, UNKNOWN, NO;

	public static Fuzzy of(boolean b) {
		return b ? YES : NO;
	}

	/**
	 * Every value except NO may be true.
	 */
	public boolean maybeTrue() {
		return this != NO;
	}

}
