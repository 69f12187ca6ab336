package archive;

import arc.export.matching.ObjectRefCompiler;

/**
 * Collects progress metrics during the job.
 *
 */
public final class ProgressSink implements ProgressListener
{

	/** The compiler the sink updates */
	private ObjectRefCompiler compiler;
	/** Progress listener */
	private Listener listener;


	/**
	 * Creates a progress sink.
	 * @param compiler - compiler object to inform
	 * @param listener - progress object to update
	 */
	public ProgressSink(ObjectRefCompiler compiler, Listener listener)
	{
		// The listener may be null. The compiler is required, since advance consults it on every
		// call.
		this.compiler = compiler;
		this.listener = listener;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final boolean isFinished()
	{	return false;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final void onProgress(int tpe, long value)
	{
	}

	/** {@inheritDoc}
	 */
	@Override
	public final void advance(long value) throws ObjectRefCompiler.ExTerminated
	{
		// interrupt when requested
		if (this.compiler.isTerminated())
		{	throw new ObjectRefCompiler.ExTerminated();
		}

		// update listener
		if (this.listener != null)
		{	this.listener.update(0L, value);
		}

		// This runs only after the termination check, so a terminated compiler receives no further
		// progress. The listener always gets 0 as its first argument.
		ObjectRefCompiler.notifyProgress(this.compiler, value);
	}

	/** {@inheritDoc}
	 */
	@Override
	public final void finish()
	{
	}

}
