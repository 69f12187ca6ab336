package archive;

/**
 * Marks a network protocol carried over a service connection. A connection that does not carry
 * one rejects it (AbstractServerConnection.rejectOverlay).
 */
public interface NetworkOverlay {
}
