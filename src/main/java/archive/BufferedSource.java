package archive;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a sequential ByteSource seekable: its bytes are copied to a temporary file the first time
 * they are needed, and served from there.
 */
public final class BufferedSource extends ByteSource {
	private ByteSource source;
	private File file;
	private CycleContext buffer;

	/**
	 * @param owner Not used.
	 */
	public BufferedSource(Object owner, ByteSource source) {
		this.source = source;
	}

	private CycleContext buffer() {
		try {
			if (buffer == null) {
				file = File.createTempFile("arc", ".buf");
				file.deleteOnExit();
				OutputStream out = new FileOutputStream(file);
				try {
					StreamCopy.copy(source, out);
				} finally {
					out.close();
				}
				source.close();
				buffer = new CycleContext(file);
			}
			return buffer;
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
		return buffer().seek(offset);
	}

	@Override
	public long position() {
		return buffer().position();
	}

	@Override
	public long length() {
		return buffer().length();
	}

	@Override
	public int read() throws IOException {
		return buffer().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return buffer().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		if (buffer != null) {
			buffer.close();
			buffer = null;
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
