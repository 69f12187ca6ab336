package archive;

import arc.file.matching.ConstructExtractArchive;
import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * "file is archive": matches a file whose name has an extension of a registered archive format.
 */
public final class ExistsConstruct extends Construct {


	public ExistsConstruct(String name) {

		super(name);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		return file.isFile() && new ConstructExtractArchive(false, false, true, false, ConstructExtractArchive.NameType.FILENAME, null).detectArchive(file);
		}

}
