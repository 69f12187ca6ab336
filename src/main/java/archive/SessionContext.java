package archive;

/**
 * The connection an import run works on, handed to the file-system compiler for its workers.
 */
public final class SessionContext {

	public final AbstractServerConnection connection;

	public SessionContext(AbstractServerConnection connection) {
		this.connection = connection;
	}
}
