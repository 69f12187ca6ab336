package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * Matches every file. Each parsed profile ends with one that does not preserve, so files no other construct takes are skipped.
 */
public final class ExcludeConstruct extends FileConstruct2 {


	public ExcludeConstruct(String name) {

		super(name);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		return file != null;
		}

}
