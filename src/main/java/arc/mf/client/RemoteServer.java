/*
 * Builds a Mediaflux server endpoint, either from host/port flags or from a validated
 * Configuration, and hands out sessions for it. Construction registers the "cluster" protocol and
 * the HTTP service URL once per class load. The per-instance service map and the cached minimum IO
 * size are filled lazily through a connection and guarded by synchronized methods. evaluatePath
 * sends large attachments through cluster IO: it creates a job on this server, then writes the
 * data to the node named in the reply over a pooled server. handleOutputProtocol takes the same
 * route in reverse to read cluster output.
 */
package arc.mf.client;

import archive.AbstractServerConnection;
import archive.ServiceInput;
import archive.CertificateChainHolder;
import archive.CertificateItem;
import archive.ConfigHolder;
import archive.ConnectionBuilder;
import archive.DefaultTransport;
import archive.DefaultTrustProvider;
import archive.Exporter;
import archive.Extent;
import archive.HostEndpoint;
import archive.HttpTransport;
import archive.IdentityCredentials;
import archive.IdentityStore;
import archive.InMemoryKeyStore;
import archive.ListUtil;
import archive.ProtocolHandler;
import archive.ProtocolRegistry;
import archive.RemoteServerPool;
import archive.ServerConnection;
import archive.ServerEndpoint;
import archive.ServiceDescription;
import archive.SslContextFactory;
import archive.StringUtils;
import archive.TrustManagerProvider;
import archive.TrustManagerWrapper;
import archive.XmlBuilder;
import archive.XmlElement;
import arc.exception.TransientIOFailure;
import arc.network.HostAddress;
import arc.network.transport.TransportLayer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

/**
 * Mediaflux Server instance. Sessions are allocated from this class.
 */
public final class RemoteServer extends ServerClient {

    /**
     * Single-entry list holding "cluster". getAvailableServices returns this same list object to
     * every caller.
     */
    private static List supportedTypes;
    static {
        supportedTypes = ListUtil.toList(new String[] { "cluster" });
    }

    /**
     * Guards initialize() so that setting the HTTP URL and registering the protocol happen only on
     * the first construction.
     */
    private static boolean initialized = false;
    public final ServerEndpoint config;
    private TransportLayer transport;
    /**
     * Proxy or override socket address. Null means none is set. It is assigned by
     * applyConnectionInfo, or by connect when a proxy host is configured.
     */
    private InetSocketAddress address;
    private String sessionId = null;
    // Proxy credentials
    private String username, password;
    /**
     * True once describeServices has filled the map. A call without reload returns early while
     * this is set.
     */
    private boolean servicesLoaded;
    /**
     * Process-wide. When true, describeServices fetches full descriptions with
     * system.service.describe; when false and no name is given, it fetches names only with
     * system.service.list.
     */
    private static boolean checkPreconditions = true;
    /**
     * Maps service name to ServiceDescription. It stays null until the first describeServices
     * call, and getServices throws while it is null.
     */
    private Map services;
    /**
     * Null means not yet queried. Long.MAX_VALUE effectively disables cluster IO, because
     * evaluatePath needs a size strictly greater than this value.
     */
    private Long minIoSize;
    /**
     * 0x100000 is 1 MiB (1048576 bytes). The field is volatile so that reads on any thread see the
     * latest write.
     */
    private volatile static int readBufferSize = 0x100000;
    private volatile static int writeBufferSize = 0x100000;

    public static int getReadBufferSize() {
        return readBufferSize;
    }

    public static int getWriteBufferSize() {
        return writeBufferSize;
    }

    /**
     * Constructs a server for the given server config.
     */
    public RemoteServer(ServerEndpoint config) {
        super(config.host, false);
        this.services = null;
        this.minIoSize = null;
        this.transport = DefaultTransport.INSTANCE;
        this.config = config;
        this.address = null;
        this.username = null;
        this.password = null;
        this.servicesLoaded = false;
        // initialize() is static and idempotent, so every constructor can call it; the cluster
        // handler is then registered before any session exists.
        initialize();
    }

    /**
     * Creates a server for the specified host name and IP port number.
     * 
     * @param host
     *            the host name of the Mediaflux Server
     * @param port
     *            the IP port number
     * @param useHTTP
     *            indicates that HTTP protocol is to be used
     * @param secure
     *            indicates that SSL is to be employed
     */
    public RemoteServer(String host, int port, boolean useHTTP, boolean secure) {
        this(connectionBuilder(host,port,useHTTP,secure).build());
    }

    private static ConnectionBuilder connectionBuilder(String host,int port,boolean useHTTP,boolean secure) {
        ConnectionBuilder builder = new ConnectionBuilder();
        builder.address = host;
        // setPort returns a builder, and that returned instance is the one kept and built.
        builder = builder.setPort(port);
        builder.httpTransport = useHTTP;
        builder.encryptTransport = secure;
        return builder;
    }

    /**
     * Makes the same setSessionActive call that connect makes, but with the reload flag forced to
     * true.
     */
    public final void reloadServices() {
        final boolean reload = true;
        setSessionActive(reload, null);
    }

    public final void applyConnectionInfo(HostEndpoint x) {
        // A null argument clears only the address; any stored proxy username and password are left
        // as they were.
        if (x == null) {
            address = null;
            return;
        }
        InetSocketAddress socketAddress = x.address;
        socketAddress.getHostName();
        address = socketAddress;
        storeProperty(x.username, x.password);
    }

    private void storeProperty(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public final int getPort() {
        return config.port;
    }

    @Override
    public final AbstractServerConnection createSession() {
        return new ServerConnection(this, (byte) 0);
    }

    /**
     * Returns the described services.
     */
    @SneakyThrows
    public final Collection getServices() {
        // @SneakyThrows lets this checked Exception escape without a throws clause. The map is
        // null until describeServices has run.
        if (services == null) {
            throw new Exception("Programming error: to use the RemoteServer.services method, call RemoteServer.setCheckPreconditions(true) before connecting.");
        }
        return services.values();
    }

    /**
     * Sets the default check preconditions behaviour for future connections to a
     * server. By default, preconditions are checked (set to true).
     * 
     * @param checkPreconditions
     *            The default behaviour
     */
    public static void setCheckPreconditions(boolean checkPreconditions) {
        RemoteServer.checkPreconditions = checkPreconditions;
    }

    /**
     * Loads the services known to the server.
     */
    public final synchronized void describeServices(AbstractServerConnection connection, String serviceName, boolean reload)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Without reload an earlier load is reused; with reload the server is always queried
        // again.
        if (!reload && servicesLoaded) {
            return;
        }

        if (services == null) {
            services = new HashMap();
        }
        // Cleared before refilling, so services from an earlier load that the server no longer
        // reports do not linger.
        services.clear();
        // A named lookup always takes the describe path, even when preconditions are off.
        if (checkPreconditions || serviceName != null) {
            XmlBuilder builder = new XmlBuilder();
            if (serviceName != null) {
                builder.add("service", null, serviceName);
            }
            if (reload) {
                builder.addElement("reload", true);
            }
            final Collection c;
            // A null elements result leaves the map empty. A duplicate name overwrites the earlier
            // entry.
            if ((c = connection.invokeWithAttachment("system.service.describe", builder.build(), null, null).elements("service")) != null) {
                for (XmlElement p : (Collection<XmlElement>) c) {
                    final ServiceDescription description = new ServiceDescription(p);
                    services.put(description.name, description);
                }
            }
        } else {
            final Collection c;
            if ((c = connection.invokeWithAttachment("system.service.list", null, null, null).values("service")) != null) {
                for (String s : (Collection<String>) c) {
                    final ServiceDescription description = new ServiceDescription(s);
                    services.put(description.name, description);
                }
            }
        }
        // Set even when the reply held no services, so an empty result stays cached until a reload
        // or clearServices.
        servicesLoaded = true;
    }

    /**
     * Does nothing unless loaded. Whenever servicesLoaded is true the map is non-null, because
     * describeServices creates it before setting the flag.
     */
    public final synchronized void clearServices() {
        if (!servicesLoaded) {
            return;
        }
        servicesLoaded = false;
        services.clear();
    }

    private static synchronized void initialize() {
        if (initialized) {
            return;
        }
        HttpTransport.setUrl("/__mflux_svc__/");
        ProtocolRegistry.register("cluster", new ProtocolHandler());
        initialized = true;
    }

    /**
     * Connects using the provided connection parameters and returns a session.
     */
    @SneakyThrows
    public static AbstractServerConnection connect(Configuration configuration, boolean reload) {
        final Configuration.Transport transport;
        // Transport, host and port are all required; a missing one raises an Exception through
        // @SneakyThrows.
        if ((transport = configuration.transport) == null) {
            throw new Exception("Transport has not been specified in connection configuration");
        }
        if (configuration.host == null) {
            throw new Exception("Host has not been specified in connection configuration");
        }
        // -1 marks the port as unset.
        if (configuration.port == -1) {
            throw new Exception("Port has not been specified in connection configuration");
        }

        // Transport matching TLS preferences to transport type and security
        TransportType type;
        // Starts from the builder default. Only HTTPS_TRUSTED (false) and HTTPS_UNTRUSTED (true)
        // override it. HTTP and HTTPS keep the default, and any other transport becomes TCPIP.
        boolean secure = ConnectionBuilder.defaultSecure;
        if (transport.equals(Configuration.Transport.HTTP)) {
            type = TransportType.HTTP;
        } else if (transport.equals(Configuration.Transport.HTTPS)) {
            type = TransportType.HTTPS;
        } else if (transport.equals(Configuration.Transport.HTTPS_TRUSTED)) {
            type = TransportType.HTTPS;
            secure = false;
        } else if (transport.equals(Configuration.Transport.HTTPS_UNTRUSTED)) {
            type = TransportType.HTTPS;
            secure = true;
        } else {
            type = TransportType.TCPIP;
        }

        final ConnectionBuilder builder = new ConnectionBuilder();
        builder.address = configuration.host;
        final ConnectionBuilder configured = builder
                .setPort(configuration.port)
                .setTransportType(type);
        configured.secure = secure;
        final ServerEndpoint endpoint = configured.build();

        final RemoteServer server = new RemoteServer(endpoint);
        // The proxy address and credentials are stored on the server after this call but before
        // getSession below.
        server.setSessionActive(reload, null);

        if (configuration.proxyHost != null) {
            server.address = new InetSocketAddress(HostAddress.resolve(configuration.proxyHost), configuration.proxyPort);
            // Credentials are stored only when a proxy user is given; the password may be null.
            if (configuration.proxyUser != null) {
                server.storeProperty(configuration.proxyUser, configuration.proxyPassword);
            }
        }
        final AbstractServerConnection session = server.getSession();
        // Token logon takes precedence. If neither a token nor a complete domain/user/password set
        // is present, the session is returned without logging on.
        if (configuration.token != null) {
            session.logonWithIdentity(configuration.tokenApp, configuration.token);
        } else if (configuration.domain != null && configuration.user != null
                && configuration.password != null) {
            session.logon(configuration.domain, configuration.user, configuration.password);
        }
        return session;
    }

    /**
     * Disables cluster IO.
     */
    public final synchronized void markUnbounded() {
        // No attachment size can exceed Long.MAX_VALUE, so evaluatePath returns null from then on.
        minIoSize = Long.MAX_VALUE;
    }

    /**
     * Queried once through service.execute of cluster.min.io.size with if-not-exists=ignore,
     * reading reply/response/min-size with MAX_VALUE as the default. Any Throwable also caches
     * MAX_VALUE, which disables cluster IO for this instance.
     */
    private synchronized long getMinIoSize(AbstractServerConnection connection) {
        try {
            if (minIoSize == null) {
                XmlBuilder builder;
                (builder = new XmlBuilder()).addElement("service", new String[] { "if-not-exists", "ignore", "name", "cluster.min.io.size" });
                minIoSize = connection.execute(null, "service.execute", builder.build(), (List) null, null, ConfigHolder.DEFAULT).longValue("reply/response/min-size", Long.MAX_VALUE);
            }
        } catch (Throwable t) {
            minIoSize = Long.MAX_VALUE;
        }
        return minIoSize;
    }

    @Override
    public final List getAvailableServices() {
        return supportedTypes;
    }

    @Override
    public final List evaluatePath(AbstractServerConnection connection, List list)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Minimum size for cluster IO
        final long minSize = getMinIoSize(connection);

        // The threshold is strict. With a minimum of 100, sizes 100 and 50 give null, while a
        // single size of 101 makes the whole list a candidate.
        boolean candidate = false;
        for (ServiceInput item : (List<ServiceInput>) list) {
            final ServiceInput attachment;
            if ((attachment = item).getSize() > minSize) {
                candidate = true;
                break;
            }
        }
        if (!candidate) {
            return null;
        }
        // Queue job
        final List ios = new ArrayList(list.size());
        for (ServiceInput item : (List<ServiceInput>) list) {
            final Extent extent;
            if ((extent = createIoJob(connection, item)) == null) {
                // Cluster write failed
                if (list.size() == 1) {
                    return null;
                }
                // Add place holder and continue
                ios.add(new Extent(0, null));
                continue;
            }

            ios.add(extent);
        }
        return ios;
    }

    /**
     * Works in two phases. The job is created on this server to obtain a ticket and a node; the
     * attachment is then written to that node with the node's token as delegate. The returned
     * Extent carries the server ticket, not the node ticket.
     */
    private static Extent createIoJob(AbstractServerConnection connection, ServiceInput attachment)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        final XmlBuilder builder;
        (builder = new XmlBuilder()).addElement("cluster", true);
        if (attachment.title != null) {
            builder.add("store", null, attachment.title);
        }
        if (attachment.name != null) {
            builder.add("type", null, attachment.name);
        }
        if (attachment.getExtension() != null) {
            builder.add("ext", null, attachment.getExtension());
        }
        // Starts as attachment.getChecksum() and is replaced only if the write reply carries a
        // csum element.
        Long csum = attachment.getChecksum();
        final XmlElement jobReply;
        final long ticket;
        // A reply without a ticket yields the -1 default, and the method returns null.
        if ((ticket = (jobReply = connection.invokeServiceWithArgs("server.io.job.create", builder.build())).longValue("ticket", -1L)) == -1) {
            // Put failed
            return null;
        }
        final XmlElement node;
        if ((node = jobReply.element("node", false)) == null) {
            // Put failed
            return null;
        }
        final String host = node.value("host");
        final int port = node.intValue("port");
        final boolean useHttp = node.booleanValue("http");
        final boolean encrypt = node.booleanValue("encrypt");
        final long nodeTicket = node.longValue("ticket");
        final String token = node.value("token");
        // Obtains a server for the node from RemoteServerPool using the host, port, HTTP and
        // encryption values taken from the reply.
        final RemoteServer server = RemoteServerPool.getServer(host, port, useHttp, encrypt);
        final AbstractServerConnection conn = server.getSession();
        final XmlElement writeReply;
        try {
            conn.delegate = new IdentityCredentials(token);
            // Progress of the write is reported through the caller's transfer monitor.
            conn.transferMonitor = connection.transferMonitor;
            XmlBuilder builder2 = new XmlBuilder();
            builder2.add("id", nodeTicket);
            builder2.addElement("complete", true);
            // Asks the node to generate a checksum when the source supplies none.
            if (attachment.source == null || attachment.source.checksum == null) {
                builder2.addElement("gen-csum", true);
            }
            writeReply = conn.invokeWithAttachment("cluster.io.write", builder2.build(), attachment, null);
        } finally {
            conn.transferMonitor = null;
            conn.close();
        }
        final XmlElement csumElement;
        if ((csumElement = writeReply.element("csum", false)) != null) {
            csum = csumElement.asLong();
        }
        return new Extent(ticket, csum);
    }

    @Override
    public final void handleOutputProtocol(String protocol, XmlElement p, Exporter exporter)
            throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Only "cluster" is handled; any other protocol returns without action.
        if (protocol.equalsIgnoreCase("cluster")) {
            // Read fom IO port
            final XmlElement node;
            final String host = (node = p.element("node", false)).value("host");
            final int port = node.intValue("port");
            final boolean useHttp = node.booleanValue("http");
            final boolean encrypt = node.booleanValue("encrypt");
            final long nodeTicket = node.longValue("ticket");
            final String token = node.value("token");
            final RemoteServer server = RemoteServerPool.getServer(host, port, useHttp, encrypt);
            final AbstractServerConnection session = server.getSession();
            try {
                session.delegate = new IdentityCredentials(token);
                XmlBuilder builder2 = new XmlBuilder();
                builder2.add("id", nodeTicket);
                builder2.addElement("complete", true);
                // No attachment is sent; the data read from the node is streamed into the
                // exporter.
                session.invokeWithAttachment("cluster.io.read", builder2.build(), null, exporter);
            } finally {
                // The delegate is cleared and the session closed even when the read throws.
                session.delegate = null;
                session.close();
            }
            return;
        }
    }

    public static ServerEndpoint getConfig(RemoteServer server) {
        return server.config;
    }

    public static InetSocketAddress getAddress(RemoteServer server) {
        return server.address;
    }

    public static String getSessionId(RemoteServer server) {
        return server.sessionId;
    }

    public static String getUsername(RemoteServer server) {
        return server.username;
    }

    public static String getPassword(RemoteServer server) {
        return server.password;
    }

    /**
     * Creates an SSL context for a given set of certificates. If no custom
     * certificate is provided then the default certificate is used.
     */
    public static SSLContext createSslContext(boolean trustAll, CertificateChainHolder chainHolder, CertificateItem certificate) {
        // Default client certificate
        IdentityStore identityStore = SecurityRepositories.getDefaultKeyStore();
        // A certificate with a non-empty subject replaces the default client identity; a null or
        // empty subject keeps the default.
        if (certificate != null && StringUtils.isNotEmpty(certificate.subject)) {
            // Custom client certificate
            identityStore = new IdentityStore(new InMemoryKeyStore(certificate.subject));
        }
        TrustManagerProvider trustProvider = SecurityRepositories.getTrustStore();
        if (trustAll) {
            trustProvider = new DefaultTrustProvider(trustProvider);
        }
        // Wrapping order: with both options set the provider becomes
        // TrustManagerWrapper(DefaultTrustProvider(trust store)).
        if (chainHolder != null) {
            trustProvider = new TrustManagerWrapper(trustProvider, chainHolder);
        }
        final SslContextFactory sslContextFactory = new SslContextFactory(identityStore, trustProvider);
        return sslContextFactory.createSslContext();
    }

    /**
     * Process-wide flags, set only through the static setters below.
     */
    private static boolean sessionOnly = false;
    private static boolean autoLogon = false;

    /**
     * When set, a command-line run uses only an existing session.
     */
    public static void setSessionOnly(boolean b) {
        sessionOnly = b;
    }

    public static void setAutoLogon(boolean b) {
        autoLogon = b;
    }

    public static TransportLayer getTransport(RemoteServer server) {
        return server.transport;
    }

    /**
     * Connection to server failed
     */
    public static class ExConnect extends TransientIOFailure {

        public ExConnect(ServerEndpoint endpoint, Throwable cause) {
            super(message(endpoint, cause), cause);
        }

        private static String message(ServerEndpoint endpoint, Throwable cause) {
            // Produces text such as "Cannot connect to server <host> using port 443", followed by
            // ": " and the cause message when a cause is given.
            String message = "Cannot connect to server " + endpoint.describeHost() + " using port " + endpoint.port;
            if (cause != null) {
                message = message + ": " + cause.getMessage();
            }
            return message;
        }
    }

    /**
     * The secure (TLS) connection to the server could not be made.
     */
    public static class ExSSLConnect extends TransientIOFailure {

        public ExSSLConnect(ServerEndpoint endpoint, Throwable cause) {
            // Reuses ExConnect's message, so both failures read the same way.
            super(ExConnect.message(endpoint, cause), cause);
        }
    }

    /**
     * The connection to the server has been shut down.
     */
    public static class ExConnectionShutdown extends TransientIOFailure {

        public ExConnectionShutdown(RemoteServer server) {
            super("Connection to server " + server.config.describeHost() + " has been shut down", null);
        }
    }
}
