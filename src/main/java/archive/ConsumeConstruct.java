package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * Matches every file. The default profile consumes all files with it.
 */
public class ConsumeConstruct extends Construct {


	public ConsumeConstruct(String name) {

		super(name);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);

		return file != null;
		}

}
