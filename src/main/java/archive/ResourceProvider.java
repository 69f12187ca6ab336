package archive;

import java.io.IOException;

/**
 * Opens resources of a registered URI scheme.
 */
public interface ResourceProvider {
	ByteSource open() throws IOException;
}
