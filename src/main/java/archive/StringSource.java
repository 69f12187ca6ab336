package archive;

import java.nio.charset.StandardCharsets;

/**
 * A byte source over the UTF-8 bytes of a string.
 */
public class StringSource extends ByteArrayData {

	public StringSource(String text) {
		super(text.getBytes(StandardCharsets.UTF_8));
		this.contentType = "text/plain";
	}

	/** The text's bytes in the named charset. */
	public StringSource(String text, String charset) throws java.io.UnsupportedEncodingException {
		super(text.getBytes(charset));
		this.contentType = "text/plain";
	}
}
