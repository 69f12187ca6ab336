package archive;

/**
 * A seekable byte source over a byte array (or a part of one).
 */
public class ByteArrayData extends ByteSource {
	private final byte[] data;
	private final int start;
	private final int end;
	private int pos;

	public ByteArrayData(byte[] data) {
		this(data, 0, data.length);
	}

	public ByteArrayData(byte[] data, int offset, int length) {
		this.data = data;
		this.start = offset;
		this.end = offset + length;
		this.pos = offset;
	}

	@Override
	public int read() {
		return pos < end ? data[pos++] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0)
			return 0;
		if (pos >= end)
			return -1;
		int n = Math.min(len, end - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public long skip(long n) {
		long k = Math.max(0, Math.min(n, end - pos));
		pos += (int) k;
		return k;
	}

	@Override
	public long length() {
		return end - start;
	}

	@Override
	public long position() {
		return pos - start;
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public long seek(long offset) {
		pos = start + (int) Math.max(0, Math.min(offset, end - start));
		return pos - start;
	}
}
