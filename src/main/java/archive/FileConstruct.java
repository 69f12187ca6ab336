/*
 * Supplies one input file as an ArchiveSource and copies its bytes into a given stream. writeTo
 * fires a before event, opens the input, and copies through a progress-reporting stream. It then
 * closes both streams, counts the file and fires an end event. Checked failures leave undeclared
 * through rethrow.
 */
package archive;

import arc.file.matching.FileSystemCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.List;

public final class FileConstruct implements ArchiveSource {


	private Construct construct;

	private File inputFile;

	private File file;

	private String label;

	private long modified;

	private FileSystemCompiler compiler;

	private boolean failOnError;

	private ProgressHandler progress;

	private boolean ignoreErrors;

	private String displayName;


	public FileConstruct(FileSystemCompiler compiler, File file, File inputFile, Construct construct2,
		String label, long modified, boolean failOnError, ProgressHandler progress, boolean ignoreErrors,
		String displayName) {

		this.compiler = compiler;
		this.file = file;
		this.inputFile = inputFile;
		this.construct = construct2;
		this.label = label;
		this.modified = modified;
		this.failOnError = failOnError;
		this.progress = progress;
		this.ignoreErrors = ignoreErrors;
		this.displayName = displayName;
		}

	@Override
	public final File getFile() {

		return file;
		}

	@Override
	public final List getEntries() {

		// The entries list holds only inputFile, while getFile returns the separate file field.
		return ListUtil.toList(new File[]{ inputFile });
		}

	@Override
	public final boolean writeTo(OutputStream ostream) {

		try {
			FileSystemCompiler.fireBefore(compiler, construct, label, modified);


			FileInputStream sourceStream;

			try {
				sourceStream = new FileInputStream(inputFile);
				}
			catch (Throwable e) {

				// If opening fails, the original throwable is raised when failOnError is set;
				// otherwise writeTo returns false.
				if (failOnError)
					throw e;

				return false;
				}

			try {
				try {
					StreamCopy.copy(sourceStream, FileSystemCompiler.progressStream(compiler, ostream, progress),
						FileUtils.sizeOf(inputFile));
					}
				finally {
					// The output stream is closed here even when the copy fails, so the caller
					// cannot write to it afterwards.
					ostream.close();
					}
				}
			catch (Throwable e1) {
				e1.printStackTrace();

				// After a copy failure the trace is printed. When either flag is set, the failure
				// is wrapped with the display name and the construct name and thrown; otherwise
				// writeTo returns false without counting the file or firing the end event.
				if (failOnError || ignoreErrors)
					throw new Exception(
						"Error processing file: " + displayName + " [construct: " + construct.getName() + "]: "
						+ e1.getClass() + ": " + e1.getMessage(), e1
						);

				return false;
				}
			finally {
				// Once the input is open, it is closed on every outcome.
				sourceStream.close();
				}


			FileSystemCompiler.countProcessed(compiler);
			FileSystemCompiler.fireEnd(compiler, construct, label, modified);

			return true;
			}
		catch (Throwable t) {
			// Every throwable, including the wrapped Exception, passes out unchanged, so writeTo
			// declares no checked exceptions.
			throw rethrow(t);
			}
		}

	// Throws any exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

		// The cast is unchecked, so the original object is thrown as it is.
		throw (T)thrown;
		}

}
