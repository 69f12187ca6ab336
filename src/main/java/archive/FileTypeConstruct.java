package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * "file is file": matches a regular file.
 */
public final class FileTypeConstruct extends Construct {


	public FileTypeConstruct(String name) {

		super(name);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		return file.isFile();
		}

}
