package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN MAIL SERVER (test support, not part of the product): a plain SMTP sink on a loopback
 * port. It accepts every message (no authentication, no TLS) and records the envelope and the
 * data, for the {@code test -mail} option.
 *
 * Start: {@code java -cp target/test-classes standin.SmtpSink [port]} (port 0 or absent picks a
 * free port; the chosen port is printed), which prints each message it receives.
 */
public final class SmtpSink implements AutoCloseable {

    /** One received message. */
    public static final class Mail {
        public String from;
        public final List<String> to = new ArrayList<>();
        public String data;
    }

    private final ServerSocket socket;
    private final List<Mail> received = new ArrayList<>();
    private volatile PrintStream echo;

    public SmtpSink(int port) throws IOException {
        socket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "smtp-sink");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public List<Mail> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void accept() {
        while (true) {
            try (Socket s = socket.accept()) {
                session(s);
            } catch (IOException e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        reply(out, "220 stand-in SMTP sink");
        Mail mail = new Mail();
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.toUpperCase();
            if (cmd.startsWith("EHLO") || cmd.startsWith("HELO")) {
                reply(out, "250 stand-in");
            } else if (cmd.startsWith("MAIL FROM:")) {
                mail.from = address(line);
                reply(out, "250 OK");
            } else if (cmd.startsWith("RCPT TO:")) {
                mail.to.add(address(line));
                reply(out, "250 OK");
            } else if (cmd.equals("DATA")) {
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
                }
                mail.data = data.toString();
                synchronized (received) {
                    received.add(mail);
                }
                if (echo != null) {
                    echo.println("MAIL FROM: " + mail.from + " RCPT TO: " + mail.to);
                    echo.println(mail.data);
                    echo.flush();
                }
                mail = new Mail();
                reply(out, "250 OK queued");
            } else if (cmd.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else {
                // RSET, NOOP and anything else are accepted.
                reply(out, "250 OK");
            }
        }
    }

    private static String address(String line) {
        String a = line.substring(line.indexOf(':') + 1).trim();
        int lt = a.indexOf('<');
        int gt = a.indexOf('>');
        return lt != -1 && gt > lt ? a.substring(lt + 1, gt) : a;
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        SmtpSink sink = new SmtpSink(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        sink.echo = System.out;
        System.out.println("stand-in SMTP sink listening on 127.0.0.1:" + sink.port());
        System.out.flush();
        Thread.currentThread().join();
    }
}
