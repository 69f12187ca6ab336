package archive;

import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.exception.AbortedException;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.message.DimeRecord.ExInvalidDIMEFormat;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAborted;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationFailureZeroAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExIO;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNoLicence;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.mf.client.ServerClient.ExNotConnected;
import arc.mf.client.ServerClient.ExOutputMismatch;
import arc.mf.client.ServerClient.ExReceiveTimeout;
import arc.mf.client.ServerClient.ExRetry;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.client.ServerClient.ExSessionInvalid;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Manages a connection to the server across multiple service invocations
 * within the same session. Subclasses provide the transport methods which
 * are used by the service call convenience methods to send and receive
 * packets.
 * 如何发送请求，接收回应
 */
public abstract class AbstractServerConnection implements ServiceCallFactory {

    /**
     * Reference to the creator/controller of this session.
     */
    ServerClient client;
    
    /**
     * Session ID, or null when not logged on.
     */
    private String sessionId;

    /**
     * Session timeout in milliseconds, or -1 when unknown. While it is -1, no keep-alive ping is
     * sent.
     */
    private int sessionTimeout = -1;

    /**
     * Time of the last timed call, or -1 before the first one.
     */
    private long lastPingTime = -1;

    private List listeners = null;
    
    private XmlBuilder requestBuilder;

    private Object sessionLock = new Object();

    public ConnectionParams sessionIdentity;

    private boolean compressOutput;

    public ProgressListener transferMonitor;
    
    private boolean reconnecting = false;
    
    /**
     * Passed to receiveReply on every wait for a reply.
     */
    private int receiveTimeout = ServerClient.getDefaultLimit();

    public IdentityCredentials delegate;

    /**
     * Creates a connection for the given client; it is not logged on.
     * 
     * @param client
     *            The parent client instance.
     */
    public AbstractServerConnection(ServerClient client) {
        this.client = client;
        this.sessionId = null;
        this.transferMonitor = null;
    }

    /**
     * Disconnect from the server, abandoning the connection.
     */
    public final void disconnect() {
        this.disconnect(true);
    }

    /**
     * Disconnect from the server, ignoring any error.
     */
    public final void close() {
        // Every Throwable is swallowed, including errors from onStateChange.
        try {
            this.disconnect(true);
        } catch (Throwable ex) {
            // Errors while closing are ignored.
        }
    }

    /**
     * Disconnect from the server: drops the cached request builder and
     * notifies the subclass of the state change.
     */
    public final void disconnect(boolean abandon) {
        // This drops only the cached builder and notifies the subclass. sessionId is not cleared
        // here.
        resetRequest();
        onStateChange(abandon, false);
    }
    
    /**
     * 增加一个监听器
     * @param listener
     */
    public final synchronized void addListener(Tag listener) {
        // The listener list is created on the first add. Both the check and the add hold the
        // connection's monitor.
        if (this.listeners == null) {
            this.listeners = new Vector();
        }
        this.listeners.add(listener);
    }

    /**
     * Return true if there is a session, or else false.
     */
    public final boolean isConnected() {
        return (this.sessionId != null);
    }

    public final synchronized void setCompressOutput(boolean compress) {
        this.compressOutput = compress;
    }

    private synchronized boolean getCompressOutput() {
        return this.compressOutput;
    }

    /**
     * Log on to the server with a domain, user, and password.
     * 
     * @param domain
     *            The domain.
     * @param user
     *            The user name.
     * @param password
     *            The password.
     * @return The session ID.
     */
    public final String logon(String domain, String user, String password) {
        ConnectionParams ui = new ConnectionParams(null, domain, user,
                password);
        String rendezvousCode = null;
        return this.logonWithIdentityAndKey(rendezvousCode, ui);
    }

    /**
     * Log on to the server with the given connection parameters.
     * 
     * @return The session ID.
     */
    public final String logonWithIdentity(String carrier,
            String loginIdentity) {
        ConnectionParams ui = new ConnectionParams(carrier, loginIdentity);
        String userCode = null;
        return logonWithIdentityAndKey(userCode, ui);
    }

    /**
     * Uses an existing session instead of logging on.
     * 
     * @param token
     *            Current session ID.
     */
    public final synchronized void logonWithToken(String token) {
        logonWithIdentityAndKey(token, (ConnectionParams) null);
    }

    /**
     * Creates another connection on the same session: it reuses this
     * session's ID, or the delegate credentials when they are set.
     */
    public final AbstractServerConnection cloneConnection(boolean flag) {
        try {
            // Without a delegate, the new connection adopts this session's ID and parameters, read
            // together under sessionLock. With a delegate, it shares the delegate and does not log
            // on.
            if (this.delegate == null) {
                String currentSessionId;
                ConnectionParams params;
                synchronized (this.sessionLock) {
                    if (this.sessionId == null) {
                        throw new ExNotConnected();
                    }
                    currentSessionId = this.sessionId;
                    params = this.sessionIdentity == null ? null
                            : new ConnectionParams(this.sessionIdentity);
                }
                AbstractServerConnection connection = this.client.createSession();
                try {
                    connection.logonWithIdentityAndKey(currentSessionId, params);
                } catch (Throwable ex) {
                    // A clone that fails to take over the session is disconnected before the error
                    // propagates.
                    connection.disconnect(true);
                    throw ex;
                }
                connection.transferMonitor = this.transferMonitor;
                return connection;
            }
            AbstractServerConnection connection = this.client.createSession();
            connection.delegate = this.delegate;
            connection.transferMonitor = this.transferMonitor;
            return connection;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }
    
    /**
     * 远行服务
     */
    public final XmlElement invokeService(String name) {
        return this.invokeWithAttachment(name, null, null, null);
    }

    public final XmlElement invokeServiceWithArgs(String name, String args) {
        return this.invokeWithAttachment(name, args, null, null);
    }

    public final XmlElement invokeOnTarget(ServiceKey serviceKey, String name,
            String args) {
        return this.invokeOnTargetWithAttachment(serviceKey, name, args, null,
                null);
    }

    public final XmlElement invokeWithAttachment(String name, String args,
            ServiceInput input, Exporter outputSink) {
        return this.invokeOnTargetWithAttachment(null, name, args, input,
                outputSink);
    }

    public final XmlElement invokeOnTargetWithAttachment(ServiceKey serviceKey,
            String name, String args, ServiceInput input, Exporter outputSink) {
        Settings settings = null;
        return this.execute(serviceKey, name, args, input, outputSink, settings);
    }
    
    @Override
    public final XmlElement execute(ServiceKey serviceKey, String name,
            String args, ServiceInput input, Exporter outputSink, Settings settings) {
        List inputs;
        if (input == null) {
            inputs = null;
        } else {
            // A single attachment is wrapped in a one-element list so both execute forms share the
            // list path.
            inputs = new ArrayList(1);
            inputs.add(input);
        }
        return this.execute(serviceKey, name, args, inputs, outputSink, settings);
    }
    
    /**
     * 执行服务
     * Executes a service on the server. Without a session or delegate, only
     * services which need no authentication may be executed.
     * 
     * @param serviceKey
     *            The service route key, or null.
     * @param name
     *            The full service name.
     * @param args
     *            The invocation arguments as XML.
     * @param inputs
     *            Input attachments, or null.
     * @param outputSink
     *            Receiver for any output attachments. If this is null, the
     *            invocation fails when the server returns one or more output
     *            attachments.
     * @param ctl
     *            Call settings, or null.
     * @return The reply XML &lt;result&gt; element.
     */
    @Override
    public final synchronized XmlElement execute(ServiceKey serviceKey, String name, String args, 
            List inputs, Exporter outputSink, Settings ctl) {
        try {
            // Without a session or delegate, only names in the no-auth set may be called. Logon
            // itself goes through this check as "system.logon".
            if ((this.sessionId == null) && (this.delegate == null)) {
                if (ServerClient.getNoAuthServices().contains(name) == false) {
                    throw new ExNotConnected();
                }
            }
            XmlElement reply = this.invokeWithCachedInputs(serviceKey, name, args,
                    inputs, outputSink, ctl);
            if (reply != null) {
                return reply;
            }
            return this.invokeInternal(serviceKey, name, args, inputs, null,
                    outputSink, ctl);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 执行服务
     * @param serviceKey
     * @param name
     * @param args
     * @param inputs
     * @param overlay
     * @param outputSink
     * @param ctl
     * @return
     * @throws ExSessionInvalid
     */
    private synchronized XmlElement invokeInternal(ServiceKey serviceKey, String name, String args, 
            List inputs, NetworkOverlay overlay, Exporter outputSink, Settings ctl) {
        try {
            XmlBuilder request = RequestPool.acquire();
            try {
                // Logon is exempt from the keep-alive ping because it is the call that creates the
                // session.
                if (!StringUtils.equalsNullSafe(name, "system.logon")) {
                    // Ping the server when the time since the last call has
                    // reached a minute less than the session timeout.
                    if (this.sessionTimeout != -1) {
                        // sessionTimeout is in milliseconds. A 600000 ms session pings after
                        // 540000 ms of quiet. A timeout of 60000 ms or less would give zero or
                        // less, so the code pings after 1000 ms instead.
                        int effectiveTimeout = this.sessionTimeout- 60000;
                        if (effectiveTimeout <= 0) {
                            effectiveTimeout = 1000;
                        }
                        long now = Clock.now();
                        long ago = now - this.lastPingTime;
                        // A lastPingTime of -1 means no call has been timed yet. The first call
                        // only records the time.
                        if ((this.lastPingTime != -1)
                                && (ago >= effectiveTimeout)) {
                            // lastPingTime is updated before the nested ping. The ping re-enters
                            // this method, sees an age near zero (below the 1000 ms floor), and so
                            // does not ping again.
                            this.lastPingTime = now;
                            this.invokeWithAttachment("server.ping", null, null, null);
                        } else {
                            this.lastPingTime = now;
                        }
                    }
                }
                // The caller's XML is wrapped in an "args" element before being handed to
                // sendRequest.
                request.startElement("args", null);
                request.appendRaw(args);
                request.endElement();
                // Limits on the number of output attachments.
                int minSinks, maxSinks;
                List capabilities;
                if (outputSink == null) {
                    minSinks = 0;
                    maxSinks = 0;
                    capabilities = null;
                } else {
                    // getCount() is the minimum and getSize() the maximum number of output
                    // attachments accepted. Only with a sink are the client's available services
                    // sent as output protocols.
                    minSinks = outputSink.getCount();
                    maxSinks = outputSink.getSize();
                    capabilities = this.client.getAvailableServices();
                }
                if (ServerClient.isEnabled()) {
                    if (inputs != null) {
                        inputs.size();
                    }
                    request.build();
                }
                // Issue the service.
                ConnectionListener listener;
                if (ctl == null) {
                    listener = null;
                } else {
                    listener = ctl.keyStoreConfig;
                }
                ServiceStatusListener monitor;
                if (ctl == null) {
                    monitor = null;
                } else {
                    monitor = ctl.protocolHandler;
                }
                int timeout;
                if (ctl == null) {
                    timeout = 0;
                } else {
                    timeout = ctl.timeoutMillis;
                }
                ServiceResult result;
                if (ctl == null) {
                    overlay = null;
                } else {
                    overlay = null;
                }
                result = sendRequest(serviceKey, name, request.build(), inputs,
                        null, minSinks, maxSinks, overlay, listener, monitor,
                        timeout, capabilities);
                try {
                    // Count the output attachments and deliver them to the
                    // sink.
                    int actualCount;
                    int outputCount;
                    // With no attachment descriptors, both counts come from the reply data. With
                    // descriptors, actualCount includes nested service responses while outputCount
                    // counts only real outputs. For example, three descriptors with one
                    // service-response give actualCount 3 and outputCount 2.
                    if (result.items == null) {
                        actualCount = result.data.remaining();
                        outputCount = result.data.remaining();
                    } else {
                        actualCount = result.items.size();
                        outputCount = 0;
                        Iterator resultIterator = result.items.iterator();
                        while (resultIterator.hasNext()) {
                            XmlElement dataAttachNode = (XmlElement) resultIterator
                                    .next();
                            if (StringUtils.equalsNullSafe(dataAttachNode
                                    .getAttribute("@type"),
                                    "service-response") == false) {
                                outputCount++;
                            }
                        }
                    }
                    // A count of Integer.MAX_VALUE is replaced by the descriptor count, or by 0
                    // when there are no descriptors. actualCount keeps its value.
                    if (outputCount == Integer.MAX_VALUE) {
                        outputCount = (result.items == null) ? 0 : result.items
                                .size();
                    }
                    // Without a sink, any attachment is an error. The records are skipped first so
                    // the reply stream is left past them.
                    if (outputSink == null) {
                        if (actualCount > 0) {
                            ServerClient.skipDimeRecords(result.data);
                            throw new ExOutputMismatch(name, outputCount, 0);
                        }
                    } else if ((outputCount < minSinks)
                            || (outputCount > maxSinks)) {
                        ServerClient.skipDimeRecords(result.data);
                        throw new ExOutputMismatch(name, minSinks, maxSinks,
                                outputCount);
                    } else if (actualCount > 0) {
                        if (outputSink instanceof BaseSink) {
                            if (ContentEntry.isNullOrEmpty(result.items)) {
                                for (int i = 0; i < actualCount; i++) {
                                    new DimeAttachment(result.data, null,
                                            -1/*size*/, null/*contentType*/);
                                }
                            } else {
                                Iterator resultIterator = result.items
                                        .iterator();
                                while (resultIterator.hasNext()) {
                                    XmlElement dataAttachNode = (XmlElement) resultIterator
                                            .next();
                                    String resourceId = dataAttachNode.getAttribute("@id");
                                    String resourceTypes = dataAttachNode.getAttribute("@type");
                                    String resourceType = dataAttachNode.getAttribute("type");
                                    long resourceSize = dataAttachNode.getLong("size", -1);
                                    new DimeAttachment(result.data,
                                            resourceType, resourceSize,
                                            resourceTypes);
                                }
                            }
                        } else {
                            Iterator resultIterator = result.items == null ? null
                                    : result.items.iterator();
                            for (int i = 0; i < actualCount; i++) {
                                XmlElement reply = null;
                                XmlElement el2 = null;
                                XmlElement targetEl = null;
                                // When there are fewer descriptors than attachments, targetEl
                                // stays null. deliverResult then needs the stream to know its own
                                // size.
                                if ((resultIterator == null) == false
                                        && resultIterator.hasNext()) {
                                    targetEl = (XmlElement) resultIterator
                                            .next();
                                    String resultType = targetEl
                                            .getAttribute("@type");
                                    // A nested service response is parsed from the next part and
                                    // added under the result element instead of being delivered to
                                    // the sink.
                                    if (StringUtils.equalsNullSafe(resultType,
                                            "service-response")) {
                                        // The data attachment is a service
                                        // response.
                                        reply = parseReply(result.data);
                                    } else {
                                        // A descriptor with a "resource" child is fetched through
                                        // the client using its @proto attribute instead of being
                                        // read from the reply stream.
                                        el2 = targetEl
                                                .getChild("resource", false);
                                    }
                                }
                                if (reply == null) {
                                    if (el2 == null) {
                                        // Deliver the attachment from the
                                        // reply stream.
                                        deliverResult(result.data, targetEl, result.xml, outputSink);
                                    } else {
                                        // Fetch the referenced resource
                                        // through the client.
                                        this.client.handleOutputProtocol(el2.getAttribute("@proto"),
                                                el2, outputSink);
                                    }
                                } else {
                                    // A service response was posted back to us
                                    result.xml.addChild(reply);
                                }
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // The reply stream is closed on any failure. A close error is ignored so the
                    // original failure is the one thrown.
                    try {
                        result.data.close();
                    } catch (Throwable closeError) {
                        // The original error is rethrown below.
                    }
                    throw ex;
                }
                return result.xml;
            } catch (ExServer ex) {
                // Server error codes are mapped to the client's exception types, mostly by
                // case-insensitive comparison. Codes not listed here are rethrown as the original
                // ExServer.
                if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.server.Session$ExSessionInvalid")) {
                    throw new ExSessionInvalid();
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailure")) {
                    throw new ExAuthenticationFailure();
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.authentication.Authentication$ExPasswordExpired")) {
                    throw new ExAuthenticationPasswordExpired();
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailureLocked")) {
                    throw new ExAuthenticationFailureLocked();
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.authentication.Authentication$ExFailureAttemptsRemain")) {
                    // This pulls the count from a message ending like "remaining [3]." and gives
                    // 3. The last "." matches any single character. With no match the count is -1,
                    // which falls back to a plain authentication failure.
                    Pattern ptn = Pattern
                            .compile("^.*remaining \\[(\\d{1,})\\].$");
                    Matcher mtc = ptn.matcher(ex.getMessage());
                    int attemptsLeft = mtc.find() ? Integer.parseInt(mtc
                            .group(1)) : -1;
                    if (attemptsLeft >= 0) {
                        throw new ExAuthenticationFailureAttemptsRemain(
                                attemptsLeft);
                    } else {
                        throw new ExAuthenticationFailure();
                    }
                } else if (ex
                        .matchesCode("arc.mf.authentication.Authentication$ExZeroFailureAttemptsRemain")) {
                    throw new ExAuthenticationFailureZeroAttemptsRemain();
                } else if (ex.matchesCode("arc.exception.ExNotAuthorized")) {
                    throw new ExNotAuthorized(ex.errorMessage);
                } else if (ex.matchesCode("arc.mf.server.Actor$ExNotAuthorized")) {
                    throw new ExNotAuthorized(ex.errorMessage);
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.mf.licence.Licence$ExNoLicence")) {
                    throw new ExNoLicence(ex.getMessage());
                } else if (ex.errorCode
                        .equalsIgnoreCase("arc.utils.Task$ExAborted")) {
                    throw new ExAborted(ex.getMessage());
                } else if (ex.errorCode.equalsIgnoreCase("arc.mf.authentication.Authentication$ExLoginIdentityFailure")) {
                    throw new ExLoginIdentityFailure();
                } else {
                    throw ex;
                }
            } finally {
                // The pooled builder is returned on every path. request must not be used after
                // this.
                RequestPool.release(request);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sends the service through "service.execute" with input tickets when the
     * client resolves the inputs to tickets; inputs whose ticket starts at 0
     * are sent again.
     * @param serviceKey
     * @param name
     * @param args
     * @param inputs
     * @param outputSink
     * @param ctl
     * @return The reply/response element, or null when there are no tickets.
     * @throws ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws ExInvalid
     */
    private XmlElement invokeWithCachedInputs(ServiceKey serviceKey, String name, String args, 
            List inputs, Exporter outputSink, Settings ctl) throws ExInvalidPathSyntax,
            ExSyntaxError, ExInvalid {
        // Null means "not handled here". execute then sends the inputs as ordinary attachments.
        if (ListUtil.isNullOrEmpty(inputs)) {
            return null;
        }
        List extents = this.client.evaluatePath(this, inputs);
        if (ListUtil.isNullOrEmpty(extents)) {
            return null;
        }
        XmlBuilder request = RequestPool.acquire();
        try {
            // The command
            request.startElement("service", new String[] { "name", name });
            if (args != null) {
                request.appendRaw(args);
            }
            request.endElement();
            List inputsToKeep = null;
            int index = 0;
            Iterator extentIterator = extents.iterator();
            while (extentIterator.hasNext()) {
                Extent extent = (Extent) extentIterator.next();
                // Extents pair with inputs by position. A start of 0 means the server holds none
                // of that input, so its data is sent again. The other inputs travel only as
                // tickets.
                if (extent.start == 0) {
                    if (inputsToKeep == null) {
                        inputsToKeep = new ArrayList(inputs.size());
                    }
                    inputsToKeep.add(inputs.get(index));
                }
                // Each ticket carries the extent's end as its checksum, or null when there is none,
                // and uses the start offset as its text.
                request.element("input-ticket", new String[] { "csum",
                        extent.end != null ? extent.end.toString()
                                : null }, extent.start);
                index = index + 1;
            }
            // The original service is nested in a "service.execute" call. Only inputs not yet on
            // the server go along as attachments.
            XmlElement reply = invokeInternal(serviceKey, "service.execute", request
                    .build(), inputsToKeep, null, outputSink, ctl);
            // A missing reply/response child returns null. execute then issues the same service
            // again directly through invokeInternal.
            return reply.getChild("reply/response", false);
        } finally {
            RequestPool.release(request);
        }
    }

    /**
     * Ping the server, sending the given number of bytes of data when the
     * length is positive.
     * 
     * @param length
     *            The length of the data stream to be sent.
     */
    public final XmlElement pingWithData(long length) throws IOException {
        ServiceInput input = null;
        // Zero or a negative length sends a ping with no data.
        if (length > 0) {
            input = new ServiceInput("data", new ValueStream(length), null/*path*/);
        }
        return this.invokeWithAttachment("server.ping", null, input, null);
    }

    /**
     * Get the receive limit.
     * 
     * @throws SocketException
     */
    public abstract int getReceiveLimit() throws SocketException;

    /**
     * Set the maximum amount of time we wait on data.
     * 
     * @param timeoutMillis
     *            Amount of time to wait for data, in milliseconds.
     * @throws SocketException
     */
    public abstract int setReceiveLimit(int timeoutMillis)
            throws SocketException;

    /**
     * Get a string which is appended to the key under which the session ID
     * is stored in the client properties.
     * 
     * @return The key suffix, or null for none.
     */
    protected String getKeySuffix() {
        return null;
    }

    /**
     * 登陆之后实物
     * @param connection
     * @param isInitialUserLogon
     * @throws ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws ExInvalid
     */
    protected void onAfterConnect(AbstractServerConnection connection, boolean isInitialUserLogon)
            throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
    }

    /**
     * Hook for subclasses; does nothing by default.
     *
     * @param connection The connection.
     * @throws ExInvalidPathSyntax
     * @throws ExSyntaxError
     * @throws ExInvalid
     */
    public void onSessionChanged(AbstractServerConnection connection)
            throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
    }

    /**
     * 发送数据
     * @param partListSource
     * @param progressListener
     * @throws ExInvalidType
     * @throws ExTerminated
     * @throws ExInvalidDIMEFormat
     * @throws ExRetry
     * @throws IOException
     * @throws InterruptedException
     */
    protected abstract void sendPacket(ListPartSource partListSource, ProgressListener progressListener)
            throws ExInvalidType, ExTerminated, ExInvalidDIMEFormat, ExRetry, IOException,
            InterruptedException;

    /**
     * Receives the reply, waiting at most the given timeout.
     * @throws SocketException
     */
    protected abstract PartSource receiveReply(int timeout) throws ExReceiveTimeout,
            ExRetry, SocketException;

    /**
     * 拒绝
     * @param networkOverlay
     */
    protected void rejectOverlay(NetworkOverlay networkOverlay) {
        throw sneakyThrow(new Exception(
                "Connection does not handle overlaid network protocols"));
    }

    /**
     * 重试
     * @return
     */
    protected boolean canRetry() {
        return true;
    }

    protected void onStateChange(boolean disappearing, boolean appearing) {
    }

    /**
     * Logs on with the connection parameters, or uses the given session ID
     * when it is not null. When client properties are set, the session ID is
     * looked up and stored under a key built from the domain and user.
     * 
     * @param rendezvousCode
     *            Existing session ID, or null to log on.
     * @param connectionParams
     *            连接信息
     * @return The session ID.
     */
    public synchronized String logonWithIdentityAndKey(String rendezvousCode , ConnectionParams connectionParams) {
        try {
            boolean sessionMade = false;
            if (rendezvousCode == null) {
                String systemSpecific = null;
                // The cache key is domain:user plus an optional suffix. For example, domain "d",
                // user "u" and suffix "s" give "d:u:s". A session ID stored under that key is sent
                // as "sid".
                if (ServerClient.isPropertiesSet()) {
                    // 键: domain:user[:后缀]
                    systemSpecific = connectionParams.domain + ":" + connectionParams.user;
                    String keySuffix = this.getKeySuffix();
                    if (keySuffix != null) {
                        systemSpecific = systemSpecific + ":" + keySuffix;
                    }
                    rendezvousCode = ServerClient.getProperty(systemSpecific);
                }
                // Logging on to obtain a new ID.
                XmlBuilder request = RequestPool.acquire();
                try {
                    if (ServerClient.getConnectionHandler() != null) {
                        ServerClient.getConnectionHandler().sendLogin(request);
                    }
                    if (connectionParams.app != null) {
                        request.element("app", null, connectionParams.app);
                    }
                    request.element("host", null, this.client.host);
                    // Credentials are chosen in this order: a non-empty token, then a login
                    // identity with the domain, then domain, user and password.
                    if (StringUtils.isNotEmpty(connectionParams.token)) {
                        request.element("token", null, connectionParams.token);
                    } else if (connectionParams.identity != null) {
                        request.startElement("login-identity", null);
                        connectionParams.identity.setSession(request);
                        request.endElement();
                        request.element("domain", null, connectionParams.domain);
                    } else {
                        request.element("domain", null, connectionParams.domain);
                        request.element("user", null, connectionParams.user);
                        request.element("password", null, connectionParams.password);
                    }
                    // 如果usercode是设置过的，就加上这个用户识别码
                    if (rendezvousCode != null) {
                        request.element("sid", null, rendezvousCode);
                    }
                    XmlElement result;
                    result = this
                            .invokeWithAttachment("system.logon", request.build(), null, null);
                    // Extract the session.
                    synchronized (this.sessionLock) {
                        try {
                            this.sessionId = result.getAttribute("session");
                            // The value is not kept. Any exception from reading it is reported as
                            // the protocol error below.
                            result.getLong("session/@id");
                            // The server's timeout attribute is in seconds, so "600" gives 600000
                            // ms. With no attribute, the default 600000 gives 600,000,000 ms. The
                            // arithmetic is int.
                            this.sessionTimeout = 1000 * result.getInt(
                                    "session/@timeout", 600000);
                            this.sessionIdentity = connectionParams;
                        } catch (Throwable ex) {
                            throw new Exception(
                                    "Protocol error: The server is not sending the right type of reply XML: Error: "
                                            + ex.getMessage());
                        }
                    }
                    // The keep-alive timer starts from the logon.
                    this.lastPingTime = Clock.now();
                    // Cache the session ID for future connects.
                    if (systemSpecific != null) {
                        ServerClient.setProperty(systemSpecific, this.sessionId);
                    }
                } finally {
                    RequestPool.release(request);
                }
            } else {
                // An adopted session ID is used without asking the server. sessionTimeout keeps
                // its earlier value, which is -1 on a fresh connection, so a connection made this
                // way never sends keep-alive pings. sessionMade is true only on this path.
                sessionMade = true;
                synchronized (this.sessionLock) {
                    // 设置sessionId
                    this.sessionId = rendezvousCode;
                    this.sessionIdentity = connectionParams;
                }
            }
            // Notify the subclass of the logon.
            this.onAfterConnect(this, sessionMade);
            return this.sessionId;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Drops the cached request builder.
     */
    private void resetRequest() {
        if (this.requestBuilder != null) {
            this.requestBuilder = null;
        }
    }

    @Override
    public void finalize() {
        resetRequest();
    }

    /**
     * Sends a service invocation to the server and waits for the reply,
     * sending once more when the transport asks for a retry.
     * <p>
     * The arguments passed in here will be wrapped in a &lt;service&gt;
     * element beneath a &lt;request&gt; root.
     * 
     * @param serviceKey
     *            The service route key, or null.
     * @param name
     *            The name of the service to be executed.
     * @param serviceInputs
     *            The XML service arguments.
     * @param attachments
     *            The outbound attachments, or null if not needed.
     * @param overlay
     *            Network overlay, or null.
     * @param minSinks
     *            The minimum number of output attachments.
     * @param maxSinks
     *            The maximum number of output attachments.
     * @param settingsOverlay
     *            Not used.
     * @param listener
     *            Connection listener, or null.
     * @param monitor
     *            Service status listener, or null.
     * @param timeout
     *            Timeout passed to the status monitor.
     * @param capabilities
     *            Output protocols to request, or null.
     * @return The reply.
     */
    private ServiceResult sendRequest(ServiceKey serviceKey, String name, String serviceInputs, 
            List attachments, NetworkOverlay overlay, int minSinks, int maxSinks, 
            NetworkOverlay settingsOverlay, final ConnectionListener listener, 
            final ServiceStatusListener monitor, int timeout, List capabilities) throws ExServer {
        try {
            String packetData;
            ListPartSource multipart;
            ServiceResult result = null;
            int requestCount = 0;
            int sentCount = 0;
            int retryCount = ServerClient.getDefaultTimeout();
            long seq = ServerClient.nextSequence();
            // The listener receives a TaskAborter for this connection and sequence number.
            // onRelease in the outer finally pairs with this on every path.
            if (listener != null) {
                TaskAborter abortTool = new TaskAborter(this, seq);
                listener.onAttach(abortTool);
            }
            ServiceStatusMonitor serviceMonitor = (monitor == null) ? null : new ServiceStatusMonitor(
                    this, retryCount, seq, timeout, monitor);
            ServerClient.ExRetry retryException = null;
            try {
                // Build data for the packet.
                if (this.requestBuilder == null) {
                    this.requestBuilder = new XmlBuilder();
                }
                XmlBuilder request = this.requestBuilder;
                request.reset();
                // The XML 1.1 declaration is written only when XmlDoc.isEnabled() is true.
                if (XmlDoc.isEnabled()) {
                    String documentVersion = "1.1";
                    request.version = documentVersion;
                    request.declaration(documentVersion, request.encoding);
                }
                request.startElement("request", null);
                if (capabilities != null) {
                    Iterator rpu = capabilities.iterator();
                    while (rpu.hasNext()) {
                        String rendezvousName = (String) rpu.next();
                        request.element("output-protocol", null, rendezvousName);
                    }
                }
                // The delegate's type, identity and domain go into the "token-type", "token" and
                // "app" attributes, in that order.
                String delegateSession = (this.delegate == null) ? null
                        : this.delegate.getType();
                String delegateServer = (this.delegate == null) ? null
                        : this.delegate.getIdentity();
                String delegateIdentity = (this.delegate == null) ? null
                        : this.delegate.getDomain();
                // A null key or key number 1 sends a plain call, which alone carries "sgen". A key
                // with text sends it as "target". Otherwise the key selects "emode": number 2
                // gives distributed-first and any other number gives distributed-all.
                if ((serviceKey == null) || (serviceKey.number == 1)) {
                    request.startElement("service", new String[] { "name", name, "session", this.sessionId,
                                    "token-type", delegateSession, "token",
                                    delegateServer, "app", delegateIdentity,
                                    "sgen", String.valueOf(retryCount),
                                    "seq", String.valueOf(seq),
                                    "data-out-min", String.valueOf(minSinks),
                                    "data-out-max", String.valueOf(maxSinks) });
                } else if (serviceKey.text != null) {
                    request.startElement("service", new String[] { "target", serviceKey.text, "name", name, "session",
                                    this.sessionId, "token-type", delegateSession,
                                    "token", delegateServer, "app",
                                    delegateIdentity, "seq",
                                    String.valueOf(seq), "data-out-min",
                                    String.valueOf(minSinks),
                                    "data-out-max",
                                    String.valueOf(maxSinks) });
                } else {
                    request.startElement("service",
                            new String[] { "emode",
                                    (serviceKey.number == 2) ? "distributed-first"
                                            : "distributed-all", "name", name,
                                    "session", this.sessionId, "token-type",
                                    delegateSession, "token", delegateServer,
                                    "app", delegateIdentity, "seq",
                                    String.valueOf(seq), "data-out-min",
                                    String.valueOf(minSinks), "data-out-max",
                                    String.valueOf(maxSinks) });
                }
                request.appendRaw(serviceInputs, false);
                if (attachments != null) {
                    for (int i = 0; i < attachments.size(); i++) {
                        ServiceInput attachmentIO = (ServiceInput) attachments.get(i);
                        // Only StreamOutput attachments may lack a source. Any other attachment
                        // needs an open source to be sent or resent.
                        if ((attachmentIO instanceof StreamOutput == false) && (attachmentIO.source == null)) {
                            throw new Exception(
                                    "Input closed before send/resend to server - try again.");
                        }

                        request.startElement("attachment", null);
                        request.element("size", attachmentIO.getSize());
                        if (attachmentIO.getChecksum() != null) {
                            request.element("csum", attachmentIO.getChecksum());
                        }
                        if (attachmentIO.path != null) {
                            request.element("source", null, attachmentIO.path);
                        }
                        request.endElement();
                    }
                }
                request.endElement();
                packetData = request.build();
                if (this.listeners != null) {
                    for (Object tagListener : this.listeners) {
                    }
                }
                try {
                    // There are at most two attempts. A second happens only after an ExRetry whose
                    // attachments could all be rewound.
                    for (int i = 0; i < 2; i++) {
                        requestCount++;
                        try {
                            // 构建文件块列表
                            multipart = new ListPartSource();
                            int encodingMode = this.getCompressOutput() ? 2 : 1;
                            multipart.add(new Attachment(
                                    1/*encoding*/,
                                    "text/xml"/*contentType*/,
                                    new StringSource(packetData, "UTF-8")/*source*/,
                                    encodingMode));
                            // 遍历请求体的附件列表，并通过附件创建文件块，添加进list
                            if (attachments != null) {
                                for (int j = 0; j < attachments.size(); j++) {
                                    ServiceInput attachmentIO = (ServiceInput) attachments.get(j);
                                    if (attachmentIO instanceof StreamOutput) {
                                        multipart.add(new PartWriter(
                                                1/*encoding*/,
                                                attachmentIO.name/*id*/,
                                                attachmentIO.getSize()/*dimeSize*/,
                                                new StreamOutputWriter((StreamOutput) attachmentIO)));
                                    } else {
                                        multipart.add(new Attachment(
                                                1/*encoding*/,
                                                attachmentIO.name/*id*/,
                                                attachmentIO.source,
                                                1));
                                    }
                                }
                            }
                            multipart.closeDepth++;
                            // 发送数据
                            Throwable sendError = null;
                            try {
                                if (serviceMonitor != null) {
                                    serviceMonitor.start();
                                }
                                if (listener == null) {
                                    this.sendPacket(multipart, this.transferMonitor);
                                    sentCount++;
                                } else {
                                    // The listener is the thread's current context only while the
                                    // packet is sent. The previous value is restored even if
                                    // sending throws.
                                    ConnectionListener old = ThreadContext
                                            .replace(listener);
                                    try {
                                        this.sendPacket(multipart, this.transferMonitor);
                                        sentCount++;
                                    } finally {
                                        ThreadContext.replace(old);
                                    }
                                }
                            } catch (ExRetry ex) {
                                // ExRetry goes to the outer catch, which decides whether to
                                // resend.
                                throw ex;
                            } catch (AbortedException ex) {
                                // An abort during sending drops the connection before propagating.
                                this.disconnect(true);
                                throw ex;
                            } catch (Throwable ex) {
                                // Other send failures are held back so the reply is still read.
                                // The held error is rethrown afterwards in any case.
                                sendError = ex;
                            }
                            // The base rejectOverlay always throws. Subclasses that carry overlays
                            // override it. It runs after sending and before receiving.
                            if (overlay != null) {
                                this.rejectOverlay(overlay);
                            }
                            // Receive the reply, even if sending failed; a
                            // send error takes precedence.
                            try {
                                // result is non-null from here on even if nothing is received.
                                // handleReply therefore checks result.data as well.
                                result = new ServiceResult();
                                boolean retry = true;
                                // This loop waits until a reply arrives. After each receive
                                // timeout the server is pinged on a clone. A successful ping ends
                                // the wait with ExIO. A failed ping, or one skipped because a
                                // check is running, keeps waiting.
                                while (retry) {
                                    try {
                                        result.data = this.receiveReply(this.receiveTimeout);
                                        retry = false;
                                    } catch (ExReceiveTimeout ex) {
                                        if (this.checkConnection()) {
                                            throw new ExIO(ex);
                                        }
                                    }
                                }
                            } catch (ExRetry ex) {
                                if (sendError == null) {
                                    throw ex;
                                } else {
                                    throw sendError;
                                }
                            } catch (Throwable ex) {
                                if (sendError == null) {
                                    throw ex;
                                } else {
                                    throw sendError;
                                }
                            }
                            if (sendError != null) {
                                throw sendError;
                            }
                            // Setting i to 2 ends the attempt loop once a reply has been received.
                            i = 2;
                        } catch (ExRetry ex) {
                            // Retry only when every attachment could be
                            // rewound to its start.
                            if (attachments != null) {
                                // Each attachment is rewound before a resend. If any source does
                                // not report its start position as available afterwards, the data
                                // cannot be sent again, so the ExRetry propagates.
                                for (int j = 0; j < attachments.size(); j++) {
                                    ServiceInput attachmentIO = (ServiceInput) attachments.get(j);
                                    attachmentIO.rewind();
                                    if (attachmentIO.source != null
                                            && attachmentIO.source.available() != attachmentIO.start) {
                                        throw ex;
                                    }
                                }
                            }
                            // The ExRetry is kept as the cause for handleReply. If the second
                            // attempt also ends in ExRetry, result has no data and handleReply
                            // reports it.
                            retryException = ex;
                        }
                    }
                } finally {
                    // Close the attachment wrappers.
                    if (attachments != null) {
                        // Every attachment is closed after the attempts, whether or not they
                        // succeeded. A non-stream ServiceInput whose source is null afterwards is
                        // refused on its next send by the check above.
                        for (int i = 0; i < attachments.size(); i++) {
                            ServiceInput attachmentChannel = (ServiceInput) attachments.get(i);
                            attachmentChannel.close();
                        }
                    }
                }
                return handleReply(name, result, requestCount, sentCount, retryException);
            } finally {
                if (listener != null) {
                    listener.onRelease();
                }
                if (serviceMonitor != null) {
                    serviceMonitor.stop();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Parses the XML reply from the next part of the reply data. The part
     * must be of type text/xml or application/x-gzip.
     * 
     * @param replyDataSource
     * @return 回应专用的XML文档的元素
     */
    private static XmlElement parseReply(PartSource replyDataSource) {
        try {
            XmlDoc doc = new XmlDoc();
            Attachment firstAtt = replyDataSource.next();
            // A missing first part means the reply carried no data at all.
            if (firstAtt == null) {
                throw new ExIO(
                        "Request failed to return any data. The server may have a problem and/or the connection may have been closed unexpectedly.");
            }
            try {
                String format = firstAtt.name;
                InputStream stream;
                // The first part's name gives its content type. text/xml is read as is,
                // application/x-gzip is decompressed, and anything else is a protocol error. The
                // text is decoded as UTF-8 in both cases.
                if (format.equalsIgnoreCase("text/xml")) {
                    stream = firstAtt.getStream();
                } else if (format.equalsIgnoreCase("application/x-gzip")) {
                    stream = new GZIPInputStream(firstAtt.getStream());
                } else {
                    throw new Exception(
                            "Protocol error: expected XML reply packet to be first packet of type text/xml or application/x-gzip. Found "
                                    + format);
                }
                // 解析xml
                doc.parse(new InputStreamReader(stream, "UTF-8"));
            } finally {
                // The part is closed even when parsing fails.
                firstAtt.close();
            }
            return doc.document;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Handle a reply from the service invocation
     * @param name  服务名称
     * @param replyData 返回的文档部分
     * @param requestCount 
     * @param sentCount
     * @param retry 重试的异常
     * @return
     */
    private ServiceResult handleReply(String name, ServiceResult replyData,
            int requestCount, int sentCount,
            Throwable retry) {
        try {
            if ((replyData == null) || (replyData.data == null)) {
                // The message depends on how far the attempts got. If every attempt was sent, the
                // failure was in receiving. If some were sent, they are counted. If none were
                // sent, it reports a send failure. The held ExRetry becomes the cause.
                if (sentCount == requestCount) {
                    throw new ExIO(
                            new StringBuilder()
                                    .append(
                                            "Failed to receive reply for service '")
                                    .append(name)
                                    .append("' after ")
                                    .append(requestCount)
                                    .append(" attempt(s) - successfully sent ")
                                    .append(sentCount)
                                    .append(
                                            " time(s). The server and/or port may be incorrect, or the maximum number of network connections has been reached, or the server may have a problem - the connection may also have been closed unexpectedly.")
                                    .toString(), retry);
                } else if (sentCount > 0) {
                    throw new ExIO(
                            new StringBuilder()
                                    .append(
                                            "Failed to receive reply for service '")
                                    .append(name)
                                    .append("' after ")
                                    .append(requestCount)
                                    .append(" attempt(s) - successfully sent ")
                                    .append(sentCount)
                                    .append(
                                            " time(s). The server may have a problem and/or the connection may have been closed unexpectedly.")
                                    .toString(), retry);
                } else {
                    throw new ExIO(new StringBuilder().append(
                            "Failed to send message for service '").append(name)
                            .append("' after ").append(requestCount).append(
                                    " attempt(s)").toString(), retry);
                }
            }
            try {
                XmlElement resultElement = parseReply(replyData.data);
                if (this.listeners != null) {
                    Iterator eachTagListener = this.listeners.iterator();
                    while (eachTagListener.hasNext()) {
                        eachTagListener.next();
                        resultElement.toString();
                    }
                }
                // The reply must be a response holding a reply node.
                if (resultElement.tagName.equalsIgnoreCase("response") == false) {
                    throw new Exception(
                            "Protocol error: expected 'response' node in response, found "
                                    + resultElement.text);
                }

                resultElement = resultElement.getChild("reply", false);
                if ((resultElement == null)
                        || (resultElement.tagName.equalsIgnoreCase("reply") == false)) {
                    throw new Exception(
                            "Protocol error: expected 'reply' node in message response, found "
                                    + (resultElement == null ? null : resultElement.text));
                }
                String replyType = resultElement.getAttributeNode("type")
                        .valueFor(null);
                if (replyType.equals("error")) {
                    throw parseServerError(name, resultElement);
                }
                // Extract the result.
                replyData.xml = resultElement.getChild("result", false);
                // The attachment descriptors are kept for invokeInternal, which matches them to
                // the data parts by order.
                replyData.items = resultElement.children("attachment");
                if (replyData.xml == null) {
                    throw new Exception(
                            "Protocol error: reply is missing result node");
                }
                return replyData;
            } catch (Throwable ex) {
                // The reply stream is closed before any parse or protocol error propagates.
                replyData.data.close();
                throw ex;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Pings the server on a cloned connection.
     * 
     * @return true if the ping succeeded; false if it failed or a check is
     *         already running.
     */
    private boolean checkConnection() {
        // A check already in progress answers false rather than starting another.
        if (this.reconnecting) {
            // Avoid recursive calls.
            return false;
        }
        try {
            this.reconnecting = true;
            // With neither a session nor a delegate, cloning throws ExNotConnected. That exception
            // leaves this method, and the flag is still cleared by the finally.
            AbstractServerConnection freshSession = this.cloneConnection(true);
            try {
                // A length of 0 sends the ping with no data attachment.
                freshSession.pingWithData(0/*dataSize*/);
                return true;
            } catch (Throwable ex) {
                return false;
            } finally {
                // The clone is always disconnected, whatever the ping result.
                freshSession.disconnect(true);
            }
        } finally {
            this.reconnecting = false;
        }
    }

    /**
     * Builds a server exception from an error reply, including its cause
     * chain.
     * @throws ExInvalid 
     * @throws ExSyntaxError 
     * @throws ExInvalidPathSyntax 
     */
    private static ServerClient.ExServer parseServerError(String name,
            XmlElement errorRoot) throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
        ServerClient.ExServer errorCause = null;
        XmlElement causeRoot = errorRoot.getChild("cause", false);
        // The cause chain is built innermost first, so each exception carries the one parsed from
        // its nested "cause" element.
        if (causeRoot != null) {
            // Recurse...this is the error chain...
            errorCause = parseServerError(name, causeRoot);
        }
        
        ServerClient.ExServer result = new ServerClient.ExServer(
                name,/*command*/
                errorRoot.getAttribute("error"),/*errorCode*/
                errorRoot.values("sclass"),
                errorRoot.getAttribute("message"),/*errorMessage*/
                errorRoot.getChild("state", false),
                errorRoot.getAttribute("stack"),/*stackTrace*/
                errorCause);
        return result;
    }

    /**
     * Deliver the next attachment of the reply to a sink, reporting progress
     * to the transfer monitor when one is set.
     * 
     * @param input
     *            The reply data.
     * @param resultRoot
     *            The attachment descriptor node, which gives the size when
     *            the stream does not know it.
     * @param xml
     *            The result element, passed to element exporters.
     * @param outputSink
     *            The receiver for the data.
     */
    private void deliverResult(PartSource input, XmlElement resultRoot,
            XmlElement xml, Exporter outputSink) {
        try {
            Attachment payload = input.next();
            try {
                int showUI = 0;
                ByteSource sourceInput = payload.getStream();
                // An available() of -1 means the stream does not know its size. The descriptor's
                // size then bounds the stream. If that size is also -1, the stream is used
                // unbounded.
                if (sourceInput.available() == -1) {
                    // The size is unknown.
                    if (resultRoot == null) {
                        throw new Exception(
                                "Protocol error: result missing any/enough attachment descriptor nodes.");
                    } else {
                        long expectedSize = resultRoot.getLong("size");
                        if (expectedSize != -1) {
                            sourceInput = new BoundedInputStream(payload
                                    .getStream(), expectedSize);
                            sourceInput.contentType = payload.name;
                        }
                    }
                }
                try {
                    if (this.transferMonitor != null) {
                        this.transferMonitor.onProgress(2, sourceInput.available());
                    }
                    // showUI records that the size was reported, so the error paths call finish
                    // only after a matching report.
                    showUI++;
                    if (this.transferMonitor != null) {
                        // Report progress while the data is read.
                        sourceInput = new ProgressInputStream(this.transferMonitor,
                                sourceInput, false);
                    }
                    if (outputSink instanceof ElementExporter) {
                        ElementExporter fileAgent = (ElementExporter) outputSink;
                        // Element exporters fall back to the part name as the content type.
                        if (sourceInput.getContentType() == null) {
                            sourceInput.contentType = payload.name;
                        }
                        fileAgent.exportElement(xml, sourceInput);
                    } else {
                        outputSink.writeTo(sourceInput, payload.name);
                    }
                    if (this.transferMonitor != null) {
                        this.transferMonitor.finish();
                    }
                } catch (AbortedException ex) {
                    if (showUI > 0) {
                        if (this.transferMonitor != null) {
                            this.transferMonitor.finish();
                        }
                    }
                    // An abort while writing drops the connection.
                    this.disconnect(true);
                    throw ex;
                } catch (Throwable ex) {
                    // Drain the stream.
                    ServerClient.drainStream(sourceInput);
                    if (showUI > 0) {
                        if (this.transferMonitor != null) {
                            this.transferMonitor.finish();
                        }
                    }
                    throw ex;
                }
            } catch (Throwable ex) {
                // Skip the rest of the reply data.
                ServerClient.skipDimeRecords(input);
                throw ex;
            } finally {
                // The part is closed on every path, after any draining.
                payload.close();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Casting to the type variable T is erased at run time, so any Throwable, checked or not,
        // is rethrown unchanged without being declared. The method never returns; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)" so the
        // compiler treats the call as ending the method.
        throw (T) thrown;
    }

}
