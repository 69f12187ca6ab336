/*
 * Declares callbacks for reporting progress, adding work done, checking and marking completion;
 * advance can abort the task by throwing either termination exception.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.file.matching.FileSystemCompiler;

/**
 * Interface for reporting progress.
 */

public interface ProgressListener {
	public void onProgress(int e, long work);
	
	public boolean isFinished();	
	
	public void advance(long add) throws ObjectRefCompiler.ExTerminated, FileSystemCompiler.ExTerminated;
	
	public void finish();
}
