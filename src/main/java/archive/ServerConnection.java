/*
 * Maintains one raw network connection to a remote server and carries requests and replies over
 * it. When the endpoint config is marked compressed, traffic goes through HttpTransport request
 * and reply framing; otherwise messages are written plainly. connect opens a socket, working
 * through the configured addresses with failure marks, and installs it through setConnection.
 * sendPacket and receiveReply fetch it through getConnection and set the broken flag on I/O errors
 * or a finished reply, so the next send reconnects. Once onStateChange records a discard,
 * installing or fetching a connection throws.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.message.DimeRecord;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.ExIO;
import arc.network.transport.TransportLayer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

public final class ServerConnection extends AbstractServerConnection {
    private ServerConnection(RemoteServer client) {
        super(client);
        this.server = client;
        this.broken = false;
        this.lastSendTime = -1L;
        this.remoteAddressText = null;
        this.compressed = RemoteServer.getConfig(client).compressed;
        ServerEndpoint endpoint = RemoteServer.getConfig(client);
        int mode = 0;
        // transportMode encodes the endpoint flags: 0 when not compressed, 1 when compressed only,
        // and 2 when compressed and encrypted. For example, an encrypted endpoint that is not
        // compressed still gets 0.
        if(endpoint.compressed) {
            mode = endpoint.encrypted ? 2 : 1;
        }

        this.transportMode = mode;

        try {
            // The constructor connects at once, and on any failure it closes the base state before
            // the exception leaves the constructor.
            this.connect();
        } catch (Throwable e) {
            super.close();
            throw e;
        }
    }

    @Override
    protected final synchronized String getKeySuffix() {
        return this.remoteAddressText;
    }

    @Override
    protected final synchronized boolean canRetry() {
        // Retry is offered only while a connection object is held, so after closeConnection this
        // returns false.
        return this.connection != null;
    }

    @Override
    protected final synchronized void onStateChange(boolean disconnected, boolean onDiscard) {
        super.onStateChange(disconnected, onDiscard);
        // Any state change drops the current socket. The discard flag is overwritten on each call,
        // so a later call with onDiscard false lifts an earlier discard.
        this.closeConnection();
        this.discarded = onDiscard;
    }

    private synchronized void setConnection(RawConnection c) {
        try {
            this.closeConnection();
            // A connection that arrives after a discard is closed here and never installed.
            if(this.discarded) {
                c.close();
                throw new Exception("Connection has been discarded");
            }

            this.connection = c;
            this.address = c.getAddress();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    private synchronized void closeConnection() {
        if(this.connection != null) {
            this.connection.close();
            this.connection = null;
            this.address = null;
        }
    }

    private synchronized RawConnection getConnection() {
        try {
            if(this.discarded) {
                throw new Exception("Connection has been discarded");
            } else {
                return this.connection;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    protected final void sendPacket(ListPartSource parts, ProgressListener progress) throws ArchiveXmlOutput.ExInvalidType, ExTerminated, DimeRecord.ExInvalidDIMEFormat, ServerClient.ExRetry, IOException, InterruptedException {
        RawConnection c = this.getConnection();
        // Reconnect when the last send is more than ten seconds old.
        if(!this.broken && this.compressed && parts.size() > 1) {
            long time = Clock.now() - this.lastSendTime;
            if(time > 10000L) {
                this.broken = true;
            }
        }

        // The broken flag is set by an earlier I/O error, a finished reply or the idle check
        // above, and it forces a fresh connect in place of the cached connection. A missing
        // connection without that flag becomes a retryable shutdown error.
        if(this.broken) {
            c = this.connect();
        } else if(c == null) {
            throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(server));
        }

        try {
            CancelCheck cancelCheck = null;
            if(progress != null) {
                // The check passed to the transport reports cancelled once progress is finished;
                // when there is no listener, null is passed.
                cancelCheck = new CancelCheck(this, progress);
            }

            if(this.compressed) {
                // hasAddress tells the transport whether a direct socket address is known, and the
                // session id, when present, is sent in place of the configured proxy value.
                boolean hasAddress = RemoteServer.getAddress(this.server) != null;
                String host = RemoteServer.getConfig(this.server).host;
                int port = RemoteServer.getConfig(this.server).port;
                String proxy = RemoteServer.getSessionId(this.server) != null?RemoteServer.getSessionId(this.server):RemoteServer.getConfig(this.server).proxy;
                HttpTransport.sendRequest(host, port, this.transportMode, hasAddress, RemoteServer.getUsername(this.server), RemoteServer.getPassword(this.server), proxy, c, parts, progress, cancelCheck);
                // Apart from connect, only the compressed path stamps lastSendTime, which feeds
                // the idle check at the start of the next call.
                this.lastSendTime = Clock.now();
            } else {
                HttpTransport.writeMessage(c, parts, cancelCheck);
            }

        } catch (ExIO e) {
            // An I/O failure marks the connection broken so the retried send reconnects, and it is
            // rethrown as ExRetry for the caller's retry logic.
            this.broken = true;
            throw new ServerClient.ExRetry(e);
        }
    }

    @Override
    protected final PartSource receiveReply(int timeout) throws ServerClient.ExReceiveTimeout, ServerClient.ExRetry, SocketException {
        RawConnection c = this.getConnection();
        if(c == null) {
            throw new ServerClient.ExRetry(new RemoteServer.ExConnectionShutdown(this.server));
        } else {
            // Applies the caller's timeout to this read; a socket timeout below becomes
            // ExReceiveTimeout, not ExRetry.
            c.setTimeout(timeout);

            try {
                if(!this.compressed) {
                    return HttpTransport.wrapStream(c.getInput());
                } else {
                    try {
                        PartSource reply;
                        // A reply that already reports finished on arrival marks the connection
                        // broken, so the next sendPacket reconnects first. The uncompressed path
                        // above never sets this flag.
                        if((reply = HttpTransport.readReply(c.getInput())).isFinished()) {
                            this.broken = true;
                        }

                        return reply;
                    } catch (ExIO e) {
                        this.broken = true;
                        throw new ServerClient.ExRetry(e);
                    }
                }
            } catch (SocketTimeoutException e) {
                throw new ServerClient.ExReceiveTimeout();
            }
        }
    }

    @Override
    protected final void rejectOverlay(NetworkOverlay message) {
        try {
            if(this.connection == null) {
                throw new IOException("Network connection not established.");
            }

            // Sets the timeout to zero and immediately restores the old value, leaving it
            // unchanged. Without a connection, an IOException is thrown undeclared.
            int old = this.connection.setTimeout(0);
            this.connection.setTimeout(old);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    protected final void onAfterConnect(AbstractServerConnection conn, boolean isAuthFailure) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Service descriptions are refreshed only when ServerClient is enabled. The last argument
        // is false after a connect and true after a session change.
        if(ServerClient.isEnabled()) {
            this.server.describeServices(conn, null, false);
        }

    }

    @Override
    public final void onSessionChanged(AbstractServerConnection conn) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if(ServerClient.isEnabled()) {
            this.server.describeServices(conn, null, true);
        }

    }

    private RawConnection connect() {
        try {
            // The existing connection is closed and the saved certificate chain cleared first, so
            // each attempt starts with no prior socket or chain.
            this.closeConnection();
            InetSocketAddress address = RemoteServer.getAddress(this.server);
            this.saved.clearChain();
            SSLContext sslContext = null;
            // An SSL context is built only for encrypted endpoints; otherwise null is passed to
            // every open call.
            if(RemoteServer.getConfig(this.server).encrypted) {
                sslContext = RemoteServer.createSslContext(RemoteServer.getConfig(this.server).retryable, this.saved, RemoteServer.getConfig(this.server).handler);
            }

            RawConnection c = null;

            try {
                // With no resolved address, the configured address list is walked. With one, a
                // single open goes to it, using the configured host and port and the user
                // credentials.
                if(address == null) {
                    Throwable error = null;
                    int attempted = 0;
                    long triedAt = Clock.now();
                    // triedAt stamps every failure mark set during this call, and the fallback
                    // pass compares marks against it.
                    int count = RemoteServer.getConfig(this.server).getAddressCount();

                    // Try the addresses not marked as failed, stopping at the first that connects.
                    for(int i = 0; i < count; ++i) {
                        try {
                            if(RemoteServer.getConfig(this.server).isMarked(i)) {
                                continue;
                            }

                            ++attempted;
                            InetSocketAddress sa = RemoteServer.getConfig(this.server).getSocketAddress(i);
                            c = RemoteServer.getTransport(this.server).open(sa.getAddress(), sa.getPort(), RemoteServer.getConfig(this.server).encrypted, sslContext);
                            error = null;
                            RemoteServer.getConfig(this.server).clearMark(i);
                            break;
                        } catch (Throwable e) {
                            // Only the first failure of this call is kept as the error and stored
                            // in lastError, while each failing address is marked with triedAt.
                            if(error == null) {
                                error = e;
                                RemoteServer.getConfig(this.server).lastError = error;
                            }

                            RemoteServer.getConfig(this.server).setMark(i, triedAt);
                        }
                    }

                    if(c == null) {
                        // If some addresses were skipped because they were marked, a second pass
                        // tries each one for which isMarkedBefore holds, stopping at the first
                        // that opens. For example, with count 3 and one address skipped, attempted
                        // is 2, so this pass runs.
                        if(attempted != count) {
                            for(int i = 0; i < count; ++i) {
                                try {
                                    if(RemoteServer.getConfig(this.server).isMarkedBefore(i, triedAt)) {
                                        InetSocketAddress sa = RemoteServer.getConfig(this.server).getSocketAddress(i);
                                        c = RemoteServer.getTransport(this.server).open(sa.getAddress(), sa.getPort(), RemoteServer.getConfig(this.server).encrypted, sslContext);
                                        error = null;
                                        RemoteServer.getConfig(this.server).clearMark(i);
                                        break;
                                    }
                                } catch (Throwable e) {
                                    if(error == null) {
                                        error = e;
                                        RemoteServer.getConfig(this.server).lastError = error;
                                    }

                                    RemoteServer.getConfig(this.server).setMark(i, triedAt);
                                }
                            }
                        }

                        // When nothing opened, the thrown error is the config's lastError, which
                        // can date from an earlier call if this one recorded none. A plain
                        // ExConnect without a cause results only when that is null too.
                        if(c == null) {
                            error = RemoteServer.getConfig(this.server).lastError;
                        }

                        if(error != null) {
                            throw error;
                        }

                        if(c == null) {
                            throw new RemoteServer.ExConnect(RemoteServer.getConfig(this.server), null);
                        }
                    }
                } else {
                    c = RemoteServer.getTransport(this.server).open(RemoteServer.getConfig(this.server).host, RemoteServer.getConfig(this.server).port, address.getAddress(), address.getPort(), RemoteServer.getUsername(this.server), RemoteServer.getPassword(this.server), RemoteServer.getConfig(this.server).encrypted, sslContext);
                }
            } catch (TransportLayer.ExConnect e) {
                // A failed TLS handshake, seen as an SSLException cause, is reported as
                // ExSSLConnect so callers can tell it apart from other connect failures.
                if (e.getCause() instanceof SSLException) {
                    throw new RemoteServer.ExSSLConnect(RemoteServer.getConfig(this.server), e.getCause());
                }
                // Other transport connect failures (not a failed TLS handshake) are rewrapped as
                // RemoteServer ExConnect with the underlying cause.
                throw new RemoteServer.ExConnect(RemoteServer.getConfig(this.server), e.getCause());
            } catch (Throwable e) {
                throw e;
            }

            if(c != null) {
                c.setReadBufferSize(RemoteServer.getReadBufferSize());
                c.setWriteBufferSize(RemoteServer.getWriteBufferSize());
            }

            this.remoteAddressText = this.address == null?RemoteServer.getConfig(this.server).host:this.address.toString();
            // closeConnection above nulled address, so the key suffix is the configured host name.
            // Resetting broken and lastSendTime gives the new socket a fresh ten-second idle
            // window.
            this.broken = false;
            this.lastSendTime = Clock.now();
            this.setConnection(c);
            return c;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final int setReceiveLimit(int limit) throws SocketException {
        return this.connection.setReadBufferSize(limit);
    }

    @Override
    public final int getReceiveLimit() throws SocketException {
        return this.connection.getReadBufferSize();
    }

    /**
     * Public route to the private constructor; the byte value is not used.
     */
    public ServerConnection(RemoteServer client, byte unused) {
        this(client);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private RawConnection connection;
    private InetAddress address;
    private String remoteAddressText;
    private boolean compressed;
    private int transportMode;
    private boolean broken;
    private long lastSendTime;
    private final CertificateChainHolder saved = new CertificateChainHolder();
    private boolean discarded;
    public final RemoteServer server;
}
