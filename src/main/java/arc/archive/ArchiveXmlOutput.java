package arc.archive;

/**
 * Archive output errors.
 */
public final class ArchiveXmlOutput {
	private ArchiveXmlOutput() {
	}

	/**
	 * An entry's content type cannot be written to the archive.
	 */
	public static class ExInvalidType extends Exception {
		public ExInvalidType(String message) {
			super(message);
		}
	}
}
