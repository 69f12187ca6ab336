package archive;

import arc.network.transport.TransportLayer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Plain TCP sockets, TLS sockets from the given SSL context, and tunnels through an HTTP proxy
 * (CONNECT).
 */
public final class DefaultTransport implements TransportLayer {

    public static final TransportLayer INSTANCE = new DefaultTransport();

    private static final int CONNECT_TIMEOUT = 30000;

    private DefaultTransport() {
    }

    @Override
    public RawConnection open(InetAddress address, int port, boolean encrypted, SSLContext context) throws ExConnect {
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            if (encrypted) {
                socket = secure(socket, address.getHostName(), port, context);
            }
            return new RawConnection(socket);
        } catch (Throwable t) {
            close(socket);
            throw new ExConnect("Cannot connect to " + address + ":" + port, t);
        }
    }

    @Override
    public RawConnection open(String host, int port, InetAddress proxyAddress, int proxyPort, String proxyUser,
            String proxyPassword, boolean encrypted, SSLContext context) throws ExConnect {
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.connect(new InetSocketAddress(proxyAddress, proxyPort), CONNECT_TIMEOUT);
            if (encrypted) {
                // TLS goes through a CONNECT tunnel; plain HTTP goes to the proxy as it is.
                tunnel(socket, host, port, proxyUser, proxyPassword);
                socket = secure(socket, host, port, context);
            }
            return new RawConnection(socket);
        } catch (Throwable t) {
            close(socket);
            throw new ExConnect("Cannot connect to " + host + ":" + port + " via proxy " + proxyAddress + ":" + proxyPort, t);
        }
    }

    private static Socket secure(Socket socket, String host, int port, SSLContext context) throws Exception {
        if (context == null) {
            context = SSLContext.getDefault();
        }
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
        SSLParameters params = ssl.getSSLParameters();
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(params);
        // The handshake gets the connect timeout; later reads wait as before.
        ssl.setSoTimeout(CONNECT_TIMEOUT);
        ssl.startHandshake();
        ssl.setSoTimeout(0);
        return ssl;
    }

    private static void tunnel(Socket socket, String host, int port, String user, String password) throws Exception {
        String target = (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
        StringBuilder sb = new StringBuilder();
        sb.append("CONNECT ").append(target).append(" HTTP/1.1\r\n");
        sb.append("Host: ").append(target).append("\r\n");
        if (user != null) {
            sb.append("Proxy-Authorization: Basic ").append(Base64.encode(user + ":" + password)).append("\r\n");
        }
        sb.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        // Read the proxy's reply head line by line so nothing of the tunnel is consumed.
        LineReader in = new LineReader(socket.getInputStream());
        String status = in.readLine();
        String line = status;
        while (line != null && line.length() > 0) {
            line = in.readLine();
        }
        status = status == null ? "" : status;
        int sp = status.indexOf(' ');
        if (sp == -1 || !status.startsWith("200", sp + 1)) {
            throw new Exception("Proxy refused tunnel: " + status);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (Throwable t) {
            // ignored
        }
    }
}
