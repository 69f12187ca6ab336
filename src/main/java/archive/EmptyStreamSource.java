/*
 * Shared ContentHandler whose openStream returns a new ValueStream constructed with 0L.
 */
package archive;

import java.io.InputStream;

public final class EmptyStreamSource implements ContentHandler {

	public static final EmptyStreamSource INSTANCE = new EmptyStreamSource();

	public final InputStream openStream() {
		return new ValueStream(0L);
	}

}
