package archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * One open socket to the server, with buffered streams. While a progress sink is attached, the
 * bytes written are reported to it.
 */
public final class RawConnection {
    private final Socket socket;
    private final InputStream input;
    private final OutputStream output;
    private ProgressListener progress;

    public RawConnection(Socket socket) throws IOException {
        this.socket = socket;
        // Closing a reply's stream must leave the socket open for the next request.
        this.input = new KeptOpen(socket.getInputStream());
        this.output = new Reporting(new BufferedOutputStream(socket.getOutputStream(), 65536));
    }

    /**
     * The buffered socket input, which close() leaves open.
     */
    private static final class KeptOpen extends BufferedInputStream {
        KeptOpen(InputStream in) {
            super(in, 65536);
        }

        public void close() {
        }
    }

    /**
     * Writes through to the buffered socket output and reports the bytes written.
     */
    private final class Reporting extends OutputStream {
        private final OutputStream out;

        Reporting(OutputStream out) {
            this.out = out;
        }

        public void write(int b) throws IOException {
            out.write(b);
            reportWritten(1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            reportWritten(len);
        }

        public void flush() throws IOException {
            out.flush();
        }

        public void close() throws IOException {
            out.close();
        }
    }

    public final synchronized void close() {
        try {
            socket.close();
        } catch (Throwable t) {
            // Closing errors are ignored.
        }
    }

    public final InetAddress getAddress() {
        return socket.getInetAddress();
    }

    /**
     * Sets the read timeout in milliseconds (0 = none) and returns the previous one.
     */
    public final int setTimeout(int timeout) throws SocketException {
        int old = socket.getSoTimeout();
        socket.setSoTimeout(timeout < 0 ? 0 : timeout);
        return old;
    }

    public final InputStream getInput() {
        return input;
    }

    public final OutputStream getOutputStream() {
        return output;
    }

    private void reportWritten(long n) {
        ProgressListener p = progress;
        if (p != null) {
            try {
                p.advance(n);
            } catch (Throwable t) {
                throw RawConnection.<RuntimeException>sneakyThrow(t);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Sets the socket's receive buffer size and returns the size actually applied.
     */
    public final int setReadBufferSize(int size) throws SocketException {
        socket.setReceiveBufferSize(size);
        return socket.getReceiveBufferSize();
    }

    public final void setWriteBufferSize(int size) throws SocketException {
        socket.setSendBufferSize(size);
    }

    public final int getReadBufferSize() throws SocketException {
        return socket.getReceiveBufferSize();
    }

    /**
     * Reports the bytes written from now on, up to size, to the sink.
     */
    public final void beginProgress(ProgressListener sink, long size, boolean output) {
        this.progress = sink;
        if (sink != null) {
            sink.onProgress(1, size);
        }
    }

    public final void endProgress() {
        this.progress = null;
    }
}
