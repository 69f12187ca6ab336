/*
 * Contract for output targets that receive content streams at paths and are then finished.
 */
package archive;

import java.io.IOException;

public interface Exporter {
	public void finish() throws IOException;

	public int getCount();
	
	public int getSize();
	
	public void writeTo(ByteSource input, String path) throws IOException;
}
