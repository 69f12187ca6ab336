/*
 * Matches a directory when the inner construct matches at any position of an ArchiveFileCursor
 * over that directory, and stops at the first hit.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.IOException;

public final class DescendantConstruct extends DirectoryScanConstruct {


	private Construct construct;


	public DescendantConstruct(String label, Construct construct) {

		super(null);
		this.construct = construct;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator)
		throws IOException
	{
		File file = iterator.getFile(0);

		if (file.isDirectory()) {
			ArchiveFileCursor iterator2 = new ArchiveFileCursor(file);

			while (iterator2.hasNext()) {
				// The inner construct receives the cursor itself.
				if (construct.scan(compiler, iterator2)) {
					return true;
					}

				// The cursor moves on only after a miss.
				iterator2.next();
				}
			}

		return false;
		}

}
