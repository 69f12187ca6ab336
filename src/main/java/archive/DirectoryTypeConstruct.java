package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * "file is directory": matches a directory. When it does not preserve, the directory's entries are scanned in turn.
 */
public final class DirectoryTypeConstruct extends DirectoryScanConstruct {


	public DirectoryTypeConstruct(String name) {

		super(name);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		return file.isDirectory();
		}

}
