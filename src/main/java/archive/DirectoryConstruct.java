/*
 * Writes a list of files as archive entries through an EntryWriter, serving as an ArchiveSource
 * for a directory. For each file it fires an entry event. If the construct reports the file
 * readable, it lets the compiler process the file, builds a relative entry name, trims it by
 * maxDepth, writes the entry and counts it.
 */
package archive;

import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public final class DirectoryConstruct implements ArchiveSource {


	private Construct construct;

	private File dir;

	private List files;


	private int depth;

	private String label;

	private FileSystemCompiler compiler;

	private ProgressHandler progress;


	public DirectoryConstruct(FileSystemCompiler compiler, File dir, List files, int depth,
		Construct construct2, ProgressHandler progress, String label)
	{
		this.compiler = compiler;
		this.dir = dir;
		this.files = files;
		this.depth = depth;
		this.construct = construct2;
		this.progress = progress;
		this.label = label;
	}

	@Override
	public final File getFile() {

		return dir;
	}

	@Override
	public final List getEntries() {

		return files;
	}

	@Override
	public final boolean writeTo(OutputStream ostream) throws ExInvalidType,
		FileSystemCompiler.ExTerminated, IOException, InterruptedException
	{

		// The writer gets the stored depth.
		ArchiveWriter output = new EntryWriter(ostream, depth, null, true);

		try {
			for (int i = 0; i < files.size(); i++) {
				File file = (File)files.get(i);
				String filename = FileUtils.normalizedPath(file);
				// Despite its name, this value is the size of a regular file, and zero for a
				// directory; it is what fireEntry receives.
				long lastModified = file.isFile() ? FileUtils.sizeOf(file) : 0;

				FileSystemCompiler.fireEntry(compiler, construct, filename, lastModified);


				if (construct.isReadable(compiler, file)) {


					if (!compiler.processFile(construct, file)) {
						// A refusal from processFile stops the whole write with false and leaves
						// the remaining files unwritten.
						return false;
						}


					String entryName = FileSystemCompiler.parentRelativePath(compiler, filename);


					// Trimming applies only when maxDepth is bounded. A directory keeps one
					// segment fewer than a file does.
					if (construct.maxDepth < Integer.MAX_VALUE) {
						if (file.isDirectory())
							entryName = ArchiveStream.lastSegments(entryName, "/", construct.maxDepth - 1);
						else
							entryName = ArchiveStream.lastSegments(entryName, "/", construct.maxDepth);
						}

					FileSystemCompiler.runWriteEntry(compiler, construct, progress, output, entryName,
						file, label
						);

					FileSystemCompiler.countProcessed(compiler);

					}
				}
			}
		finally {


			// The writer is reset on every exit, including the early false return and exceptions.
			output.reset();
			}


		return true;
		}

}
