package archive;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

/**
 * A FileProgressListener is an adapter between the
 * FileSystemCompiler and the ProgressHandler.
 */
public final class FileProgressListener
	implements ProgressListener {

	private FileSystemCompiler compiler;
	private ProgressHandler listener;

	/**
	 * Creates an instance using the specified adapter references
	 * 
	 * @param compiler the compiler to check and notify
	 * @param listener the ProgressHandler to delegate to, or null
	 */
	public FileProgressListener(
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
	public final void onProgress(int size, long bufSize) {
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
	 * @param increment The number of bytes to advance
	 * @throws FileSystemCompiler.ExTerminated
	 *             if the compiler has been terminated
	 */
	@Override
	public final void advance(long increment)
		throws FileSystemCompiler.ExTerminated {

		if (compiler.isTerminated()) {
			throw new FileSystemCompiler.ExTerminated();
		}

		// pass the advance on to the registered handler, if any
		if (listener != null) {
			listener.onProgress(0, 0, increment);
		}

		FileSystemCompiler.fireTransferred(compiler, increment);
	}
}
