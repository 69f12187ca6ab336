/*
 * Callback interface that receives a per-file notice, byte progress figures and a completion
 * signal.
 */
package archive;

import java.io.File;
import java.io.IOException;

public interface ProgressHandler {



	public void onFile(File file)
		throws IOException;

	public void onProgress(long totalBytes, long estimatedBytes, long currentFileBytes);

	public void onDone();

}
