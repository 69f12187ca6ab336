package archive;

import arc.export.matching.ObjectRefCompiler;

/**
 * Handler which runs the given export task.
 *
 */
public final class ResultCloser implements Handler
{

	/**
	 * Creates a result closer.
	 * @param compiler - the compiler
	 */
	public ResultCloser(ObjectRefCompiler compiler)
	{

	}

	/** {@inheritDoc}
	 */
	@Override
	public final void execute(Object src)
	{
		// The object must be an ExportTask, or ClassCastException is thrown. The task runs on the
		// calling thread.
		ExportTask task = (ExportTask) src;
		task.run();
	}

}
