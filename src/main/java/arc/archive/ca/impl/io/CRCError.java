package arc.archive.ca.impl.io;

/**
 * A chunk's data does not match its recorded CRC.
 */
public class CRCError extends Exception {
	public CRCError() {
		super("Chunk CRC mismatch");
	}
}
