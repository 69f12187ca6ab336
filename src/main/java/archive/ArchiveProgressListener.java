package archive;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

/**
 * An ArchiveProgressListener is an adapter between the
 * FileSystemCompiler and the ProgressHandler.
 */
public final class ArchiveProgressListener
	implements ProgressListener {

	private FileSystemCompiler compiler;
	private ProgressHandler listener;

	/**
	 * Creates an instance using the specified adapter references
	 *
	 * @param compiler the compiler to check and notify
	 * @param listener the ProgressHandler to delegate to, or null
	 */
	public ArchiveProgressListener(
		FileSystemCompiler compiler,
		ProgressHandler listener) {

		this.compiler = compiler;
		this.listener = listener;
	}

	/**
	 * Always false.
	 */
	@Override
	public final boolean isFinished() {
		return false;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void onProgress(int size, long pos) {
	}

	/**
	 * Does nothing.
	 */
	@Override
	public final void finish() {
	}

	/**
	 * Advances the progress by the specified number of bytes.
	 *
	 * @param bytes The number of bytes to advance
	 * @throws FileSystemCompiler.ExTerminated
	 *             if the compiler has been terminated
	 */
	@Override
	public final void advance(long bytes)
		throws FileSystemCompiler.ExTerminated {

		if (compiler.isTerminated()) {
			throw new FileSystemCompiler.ExTerminated();
		}

		// pass the advance on to the registered handler, if any
		if (listener != null) {
			listener.onProgress(0, 0, bytes);
		}

		FileSystemCompiler.fireTransferred(compiler, bytes);
	}
}
