package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLSocket;

/**
 * STAND-IN SERVER (test support, not part of the product). A small working replacement for the
 * remote asset server, in Java, on a loopback port. It speaks the client's own wire format: an
 * HTTP POST (or, with transport tcpip, the bare part stream) whose body is a sequence of parts
 * (byte 1, flags, 64-bit length, 32-bit count of parts that follow, 16-bit name length, name,
 * content), the first part holding {@code <request><service name session seq ...><args>}; it
 * answers with the same framing, the first part holding {@code <response><reply type=...>}.
 * All state (users, sessions, namespaces, assets, settings, tasks) is kept in memory; see
 * {@link Services} for the services it offers.
 *
 * Start: {@code java -cp target/test-classes standin.StandInServer [port] [config-file]}
 * (port 0 or absent picks a free port; the chosen port is printed).
 */
public final class StandInServer implements AutoCloseable {

    /** One part of a message: its name (a MIME type) and content. */
    public static final class Part {
        public final String name;
        public final byte[] data;

        public Part(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private final ServerSocket socket;
    private final Services services;
    private final List<Socket> open = new ArrayList<>();
    private volatile boolean running = true;
    private ServerSocket tls;

    /**
     * Listens on 127.0.0.1:port (0 = a free port). config may be null for the built-in users.
     */
    public StandInServer(int port, File config) throws IOException {
        this.services = new Services(config == null ? null : Files.readAllLines(config.toPath(), StandardCharsets.UTF_8));
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        accept(socket);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public Services services() {
        return services;
    }

    /** The loopback port that serves the same over TLS (see TlsStandIn), opened at the first call. */
    public synchronized int tlsPort() throws IOException {
        if (tls == null) {
            tls = TlsStandIn.listen();
            accept(tls);
        }
        return tls.getLocalPort();
    }

    /** Accepts connections on the socket while running, each served on its own thread. */
    private void accept(ServerSocket server) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    synchronized (open) {
                        open.add(s);
                    }
                    Thread c = new Thread(() -> serve(s), "stand-in-connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            while (running) {
                in.mark(1);
                int first = in.read();
                if (first == -1) {
                    return;
                }
                in.reset();
                if (first == 1) {
                    // Bare part stream (tcpip transport).
                    List<Part> reply = services.handle(readParts(in), c instanceof SSLSocket);
                    writeParts(out, reply);
                    out.flush();
                } else if (!serveHttp(in, out, c instanceof SSLSocket)) {
                    return;
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            synchronized (open) {
                open.remove(s);
            }
        }
    }

    /** Serves one HTTP request; false when the connection is to be closed. */
    private boolean serveHttp(InputStream in, OutputStream out, boolean tls) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null) {
            return false;
        }
        long length = -1;
        boolean chunked = false;
        boolean close = false;
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon == -1) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Long.parseLong(value);
            } else if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
                chunked = true;
            } else if (name.equalsIgnoreCase("Connection") && value.equalsIgnoreCase("close")) {
                close = true;
            }
        }
        if (!requestLine.startsWith("POST ")) {
            byte[] msg = "only POST is served\n".getBytes(StandardCharsets.US_ASCII);
            out.write(("HTTP/1.1 405 Method Not Allowed\r\nContent-Type: text/plain\r\nContent-Length: " + msg.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(msg);
            out.flush();
            return false;
        }
        byte[] body;
        if (chunked) {
            body = readChunkedBody(in);
        } else {
            body = readFully(in, length < 0 ? 0 : length);
        }
        List<Part> reply = services.handle(readParts(new ByteArrayInputStream(body)), tls);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        boolean dime = services.dimeReplies();
        if (dime) {
            writeDime(content, reply);
        } else {
            writeParts(content, reply);
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/" + (dime ? "dime" : "octet-stream") + "\r\nContent-Length: " + content.size()
                + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        content.writeTo(out);
        out.flush();
        return !close;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                return sb.toString();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static byte[] readFully(InputStream in, long n) throws IOException {
        byte[] b = new byte[(int) n];
        new DataInputStream(in).readFully(b);
        return b;
    }

    private static byte[] readChunkedBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String line = readLine(in);
            if (line == null) {
                throw new EOFException("chunked body ended early");
            }
            int semi = line.indexOf(';');
            int size = Integer.parseInt((semi == -1 ? line : line.substring(0, semi)).trim(), 16);
            if (size == 0) {
                while ((line = readLine(in)) != null && line.length() > 0) {
                }
                return body.toByteArray();
            }
            body.write(readFully(in, size));
            readLine(in);
        }
    }

    /** Reads parts up to and including the one whose following-count is 0. */
    static List<Part> readParts(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        List<Part> parts = new ArrayList<>();
        while (true) {
            int marker = d.readUnsignedByte();
            if (marker != 1) {
                throw new IOException("unsupported part marker " + marker);
            }
            int flags = d.readUnsignedByte();
            long length = d.readLong();
            int following = d.readInt();
            int nameLength = d.readUnsignedShort();
            byte[] name = new byte[nameLength];
            d.readFully(name);
            byte[] data;
            if (length == -1) {
                // Unknown size: 32-bit lengths with their bytes, ending with a zero length.
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                int n;
                while ((n = d.readInt()) > 0) {
                    b.write(readFully(d, n));
                }
                data = b.toByteArray();
            } else {
                data = readFully(d, length);
            }
            if ((flags & 1) != 0) {
                data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
            }
            parts.add(new Part(nameLength == 0 ? null : new String(name, StandardCharsets.UTF_8), data));
            if (following == 0) {
                return parts;
            }
        }
    }

    static void writeParts(OutputStream out, List<Part> parts) throws IOException {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            byte[] name = p.name == null ? new byte[0] : p.name.getBytes(StandardCharsets.UTF_8);
            d.writeByte(1);
            d.writeByte(0);
            d.writeLong(p.data.length);
            d.writeInt(parts.size() - 1 - i);
            d.writeShort(name.length);
            d.write(name);
            d.write(p.data);
        }
        d.flush();
    }

    /**
     * The parts as DIME records (version 1, media types, one chunk each, fields padded to 4 bytes).
     */
    static void writeDime(OutputStream out, List<Part> parts) throws IOException {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            byte[] type = (p.name == null ? "application/octet-stream" : p.name).getBytes(StandardCharsets.US_ASCII);
            d.writeByte((1 << 3) | (i == 0 ? 4 : 0) | (i == parts.size() - 1 ? 2 : 0));
            d.writeByte(1 << 4);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(type.length);
            d.writeInt(p.data.length);
            d.write(type);
            d.write(new byte[(4 - type.length % 4) % 4]);
            d.write(p.data);
            d.write(new byte[(4 - p.data.length % 4) % 4]);
        }
        d.flush();
    }

    @Override
    public void close() {
        running = false;
        try {
            socket.close();
            if (tls != null) {
                tls.close();
            }
        } catch (IOException e) {
            // ignored
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            open.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File config = args.length > 1 ? new File(args[1]) : null;
        StandInServer server = new StandInServer(port, config);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.port()
                + " (run the client with -Dmf.host=localhost -Dmf.port=" + server.port() + " -Dmf.transport=http)"
                + "; TLS on port " + server.tlsPort());
        System.out.flush();
        Thread.currentThread().join();
    }
}
