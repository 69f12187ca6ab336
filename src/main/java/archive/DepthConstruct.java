/*
 * Matches a file by its depth below the compiler's root, counted as parent steps up to the root
 * and compared with a fixed depth.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

public final class DepthConstruct extends Construct {


	private int depth;

	private int comparison;


	/**
	 * The name argument is not passed on; the construct gets a null name.
	 */
	public DepthConstruct(String name, int level, int comparison) {

		super(null);
		this.depth = level;
		this.comparison = comparison;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File outputDirectory = iterator.getFile(0);
		File file = outputDirectory;

		int level = 0;

		while (true) {
			// File.equals compares paths, so the file and the root must be written in the same
			// form to meet.
			if (file.equals(compiler.rootFile))
				break;

			file = file.getParentFile();

			if (file == null) {
				// If the root is never met, level is -1. Comparisons 4 and 5 then succeed for any
				// non-negative depth, and 1, 2 and 3 fail.
				level = -1;
				break;
				}

			// For example, root/a/b.txt climbs to root/a and then to root, giving level 2.
			level++;
			}

		// 1: equal, 2: greater, 3: greater or equal, 4: less, 5: less or equal.
		switch (comparison) {
			case 4:
				return level < depth;

			case 5:
				return level <= depth;

			case 1:
				return level == depth;

			case 3:
				return level >= depth;

			case 2:
				return level > depth;

			default:
				// Unknown comparison codes never match.
				return false;
			}

		}

}
