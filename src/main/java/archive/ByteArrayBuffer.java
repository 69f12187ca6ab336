package archive;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * A growable in-memory output buffer: data holds the bytes (count of them are used), bytes is a
 * copy of exactly the bytes written, taken at flush.
 */
public final class ByteArrayBuffer extends OutputStream {
    public byte[] data;
    public int count = 0;
    public byte[] bytes = new byte[0];

    public ByteArrayBuffer(int size) {
        data = new byte[Math.max(size, 16)];
    }

    private void ensure(int extra) {
        if (count + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
        }
    }

    @Override
    public void write(int b) {
        ensure(1);
        data[count++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, data, count, len);
        count += len;
    }

    @Override
    public void flush() {
        bytes = Arrays.copyOf(data, count);
    }
}
