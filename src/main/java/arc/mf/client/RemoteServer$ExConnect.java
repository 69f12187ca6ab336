package arc.mf.client;

import archive.ServerEndpoint;
import arc.exception.TransientIOFailure;

/**
 * Connection to server failed
 */
public class RemoteServer$ExConnect extends TransientIOFailure {

    public RemoteServer$ExConnect(ServerEndpoint endpoint, Throwable cause) {
        super(message(endpoint, cause), cause);
    }

    private static String message(ServerEndpoint endpoint, Throwable cause) {
        String message = "Cannot connect to server " + endpoint.describeHost() + " using port " + endpoint.port;
        // The cause's message is appended after a colon only when a cause is given.
        if (cause != null) {
            message = message + ": " + cause.getMessage();
        }
        return message;
    }
}
