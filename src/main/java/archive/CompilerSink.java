package archive;

import arc.export.matching.ObjectRefCompiler;

/**
 * Progress to update the compiler and might interrupt during a loop the compiler thread.
 *
 */
public final class CompilerSink implements ProgressListener
{

	private ObjectRefCompiler compiler;

	/**
	 * Behaves like ProgressSink without a listener. isFinished always returns false and finish
	 * does nothing.
	 */
	public CompilerSink(ObjectRefCompiler compiler)
	{
		this.compiler = compiler;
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

		// Reached only when the compiler is not terminated. Otherwise ExTerminated unwinds the
		// loop calling advance.
		ObjectRefCompiler.notifyProgress(this.compiler, value);
	}

	/** {@inheritDoc}
	 */
	@Override
	public final void finish()
	{
	}

}
