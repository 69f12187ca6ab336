package archive;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class CopyOptions2 extends OutputStream {

	public static final CopyOptions2 DEFAULT = new CopyOptions2();

	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}
}
