package arc.dtype;

/**
 * Dot-separated numeric identifiers such as 1.4.12.
 */
public final class HierarchicalId {

	/**
	 * A value is not a valid hierarchical id.
	 */
	public static class ExNotHierarchicalId extends Exception {

		public ExNotHierarchicalId(String value) {
			super("Not a hierarchical id: '" + value + "'");
		}
	}

	private HierarchicalId() {
	}

}
