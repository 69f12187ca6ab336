/*
 * Source of content, read through the InputStream that openStream returns.
 */
package archive;

import java.io.InputStream;

public interface ContentHandler {

	public InputStream openStream();

}
