/*
 * Matches a directory that holds a child of a given name, and can require that child to be a file
 * or a directory.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class ChildTypeConstruct extends DirectoryScanConstruct {


	private int type;

	private String childName;


	public ChildTypeConstruct(String label, int type, String childName) {

		super(null);
		this.type = type;
		this.childName = childName;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		// Only the cursor's current file is checked; a non-directory fails at once.
		File file = iterator.getFile(0);

		if (file.isDirectory()) {
			File child = new File(file, childName);

			if (!FileUtils.exists(child))
				return false;

			// Type 1 requires a file, type 2 a directory, any other type accepts either.
			if (type == 1) {
				if (child.isFile()) {
					return true;
					}
				}
			else if (type == 2) {
				if (child.isDirectory()) {
					return true;
					}
				}
			else {
				return true;
				}
			}

		// A directory whose child exists but has the wrong type also ends here.
		return false;
		}

}
