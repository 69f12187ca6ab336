/*
 * Wraps a pooled server connection and forwards the transport and session calls to it, so the pool
 * can cut the link by clearing the inner reference. Once it is cleared, getConnection throws, and
 * every forwarding method then fails with "Connection has been discarded". onStateChange ties the
 * two together: a connected change with the discard flag clears the inner connection, while a
 * disconnect of a connection that can still retry hands this wrapper back to the pool.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.message.DimeRecord;
import arc.mf.client.ServerClient;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.SocketException;

/**
 * This class allows the connection pool to gain more control over when the
 * connection is actually discarded.
 */
public final class DiscardableConnection extends AbstractServerConnection
{
    private ConnectionPool pool;
    private AbstractServerConnection connection;

    public DiscardableConnection(ConnectionPool pool, AbstractServerConnection connection)
    {
        // The superclass is built from the pool's client, not from the wrapped connection.
        super(pool.client);
        this.pool = pool;
        this.connection = connection;
    }

    /**
     * Synchronized with the method that clears the reference, so a caller sees either the live
     * connection or the exception, never a half-cleared state.
     */
    public final synchronized AbstractServerConnection getConnection()
    {
        if (connection == null) {
            // rethrowUnchecked never returns; the throw keyword only tells Java's flow checks that
            // this path ends here.
            throw rethrowUnchecked(new Exception("Connection has been discarded"));
        }

        return connection;
    }

    @Override
    protected final PartSource receiveReply(int bytes)
        throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException
    {
        return getConnection().receiveReply(bytes);
    }

    @Override
    protected final void sendPacket(ListPartSource request, ProgressListener sink)
        throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat,
        ServerClient.ExRetry, IOException, InterruptedException
    {
        getConnection().sendPacket(request, sink);
    }

    @Override
    protected final void rejectOverlay(NetworkOverlay message)
    {
        getConnection().rejectOverlay(message);
    }

    @Override
    protected final void onAfterConnect(AbstractServerConnection session, boolean first)
        throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        // The wrapper, not the given session, is passed on, so the inner connection's callbacks
        // see the pooled object; onSessionChanged below does the same.
        getConnection().onAfterConnect(this, first);
    }

    @Override
    public final void onSessionChanged(AbstractServerConnection session)
        throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
    {
        getConnection().onSessionChanged(this);
    }

    private synchronized void getCompressOutput()
    {
        connection = null;
    }

    @Override
    protected final void onStateChange(boolean connected, boolean discard)
    {
        // The superclass handles the change first, then the inner connection is told.
        super.onStateChange(connected, discard);

        if (connected) {
            // Reads the field directly rather than through getConnection, so it assumes the inner
            // connection has not been cleared yet.
            connection.onStateChange(true, discard);
            if (discard) {
                // Cleared only after the inner connection has seen the change; from then on every
                // forwarded call throws.
                getCompressOutput();
            }
        } else if (connection != null && connection.canRetry()) {
            pool.release(this);
        }
    }

    @Override
    public final int setReceiveLimit(int limit) throws SocketException
    {
        return getConnection().setReceiveLimit(limit);
    }

    @Override
    public final int getReceiveLimit() throws SocketException
    {
        return getConnection().getReceiveLimit();
    }

	@Override
	public final String getKeySuffix()
	{
		return getConnection().getKeySuffix();
	}

    // Throws the given exception without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the cast is unchecked and a
        // checked exception passes through without a throws clause.
        throw (T) thrown;
    }
}
