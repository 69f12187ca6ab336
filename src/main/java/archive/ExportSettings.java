/*
 * Mutable export options read by AssetFetchTask: task name, byte-limit id, progress chunk size,
 * unit reporting, task removal delay and the output file.
 */
package archive;

import java.io.File;

public final class ExportSettings {
	
	public ExportSettings() {
		super();
		return;
	}
	
	public int chunkSize = 100;
	public long id = -1;
	public File file;
	public boolean recursive = true;
	public boolean skipErrors = true;
	public String type = "export";
	public long startUnits = 0;
	public boolean limitBytes = false;
	public long removeAfter = 0;
	public boolean reportUnits = false;
	
}
