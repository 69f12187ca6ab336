/*
 * Acts as a file matcher that rejects every file. When flagN is set, it adds each regular file's
 * length to the owner's bytesProcessed.
 */
package archive;

import java.io.File;

final class FileSizeAccumulator implements FileMatcher {
	
	private TaskProgressReporter owner;
	
	FileSizeAccumulator(TaskProgressReporter owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File f) {
		if(owner.options.flagN) {
			if(f.isFile()) {
				owner.bytesProcessed = owner.bytesProcessed + f.length();
			}
		}
		return false;
	}

}
