package archive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Collects written bytes in memory and gives them back as text. prefix names the character set
 * of that text (UTF-8 when null).
 */
public class CaptureStream extends ByteArrayOutputStream {

	/** Character set name used to decode the captured bytes. */
	public String prefix = null;

	public CaptureStream() {
		this(256);
	}

	/** A negative or zero size (unknown length) gives a default buffer. */
	public CaptureStream(int size) {
		super(size > 0 ? size : 256);
	}

	public synchronized String getText() {
		Charset cs = prefix == null ? StandardCharsets.UTF_8 : Charset.forName(prefix);
		return new String(buf, 0, count, cs);
	}

	public String getContent() {
		return getText();
	}

	public String getString() {
		return getText();
	}

	@Override
	public String toString() {
		return getText();
	}
}
