package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A seekable byte source over a file. Read failures surface unchecked, so that subclasses may
 * override read without declaring IOException.
 */
public class CycleContext extends ByteSource {
	private final RandomAccessFile file;
	private final long length;

	public CycleContext(File f) throws FileNotFoundException {
		this.file = new RandomAccessFile(f, "r");
		this.name = f.getName();
		long l;
		try {
			l = file.length();
		} catch (IOException e) {
			l = f.length();
		}
		this.length = l;
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			this.extension = name.substring(dot + 1);
	}

	public CycleContext(String path) throws FileNotFoundException {
		this(new File(path));
	}

	@Override
	public int read() throws IOException {
		try {
			return file.read();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public int read(byte[] b, int off, int len) {
		try {
			return file.read(b, off, len);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public long skip(long n) {
		long p = position();
		return seek(p + Math.max(0, n)) - p;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public long position() {
		try {
			return file.getFilePointer();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public long seek(long offset) {
		try {
			long p = Math.max(0, Math.min(offset, length));
			file.seek(p);
			return p;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public void close() throws IOException {
		file.close();
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
