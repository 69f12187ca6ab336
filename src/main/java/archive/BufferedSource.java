package archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Makes a sequential ByteSource seekable: its bytes are copied to a temporary file the first time
 * they are needed, and served from there.
 */
public final class BufferedSource extends ByteSource {
	private ByteSource source;
	private File file;
	private RandomAccessFile raf;

	/**
	 * @param owner Not used.
	 */
	public BufferedSource(Object owner, ByteSource source) {
		this.source = source;
	}

	private RandomAccessFile raf() {
		try {
			if (raf == null) {
				file = File.createTempFile("arc", ".buf");
				file.deleteOnExit();
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] b = new byte[65536];
					int n;
					while ((n = source.read(b, 0, b.length)) != -1) {
						out.write(b, 0, n);
					}
				}
				source.close();
				raf = new RandomAccessFile(file, "r");
			}
			return raf;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public long seek(long offset) {
		try {
			raf().seek(offset);
			return offset;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public long position() {
		return getPosition();
	}

	@Override
	public long getPosition() {
		try {
			return raf().getFilePointer();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public long length() {
		return getLength();
	}

	@Override
	public long getLength() {
		try {
			return raf().length();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public long remaining() {
		return getLength() - getPosition();
	}

	@Override
	public int read() throws IOException {
		return raf().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return raf().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		if (raf != null) {
			raf.close();
			raf = null;
			file.delete();
		} else if (source != null) {
			source.close();
		}
		source = null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
