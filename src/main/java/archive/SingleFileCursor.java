package archive;

import java.io.File;

/**
 * Cursor over at most one file: next hands it out once and then clears it.
 */
public final class SingleFileCursor implements FileCursor, Cloneable {


	private File file;


	public SingleFileCursor(File file) {

		this.file = file;
		}


	@Override
	public final boolean hasNext() {

		return file == null ? false : true;
		}

	@Override
	public final File next() {

		if (file == null)
			return null;

		File file2 = file;
		file = null;

		return file2;
		}

	@Override
	public final File getFile(int index) {

		// Once next has run, index 0 also returns null because the field is cleared.
		return index == 0 ? file : null;
		}

	public final void setFile(File file) {}

	public final void removeFile(File file) {}

	public final boolean isEmpty(File file) {

		return false;
		}

	@Override
	public final void skip() {

		next();
		}

	/**
	 * Holds the added file when the cursor is empty, as after its file was taken; otherwise the
	 * file is ignored.
	 */
	@Override
	public final void add(File file) {

		if (this.file == null)
			this.file = file;
		}

	@Override
	public final Object clone()
		throws CloneNotSupportedException
	{
		// Object.clone is shallow, so the clone shares the same File reference.
		return super.clone();
		}

}
