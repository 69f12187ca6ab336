package archive;

/**
 * Big-endian numbers in byte arrays. Each put returns the offset after the value written.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int putByte(byte[] b, int off, byte v) {
        b[off] = v;
        return off + 1;
    }

    public static int putShort(byte[] b, int off, short v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
        return off + 2;
    }

    public static int putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (24 - 8 * i));
        }
        return off + 4;
    }

    public static int putLong(byte[] b, int off, long v) {
        for (int i = 0; i < 8; i++) {
            b[off + i] = (byte) (v >> (56 - 8 * i));
        }
        return off + 8;
    }

    public static byte getByte(byte[] b, int off) {
        return b[off];
    }

    public static short getShort(byte[] b, int off) {
        return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
    }

    public static int getInt(byte[] b, int off) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    public static long getLong(byte[] b, int off) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (b[off + i] & 0xffL);
        }
        return v;
    }

    public static long readLong(byte[] b, int off) {
        return getLong(b, off);
    }

    public static int readInt(byte[] b, int off) {
        return getInt(b, off);
    }

    public static short readShort(byte[] b, int off) {
        return getShort(b, off);
    }

    public static long toLong(byte[] b, int off) {
        return getLong(b, off);
    }

    public static int toInt(byte[] b, int off) {
        return getInt(b, off);
    }

    public static boolean readBoolean(byte[] b, int off) {
        return b[off] != 0;
    }
}
