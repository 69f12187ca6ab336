package archive;

import arc.export.matching.ObjectRefCompiler;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A ProcessingJob runs an ObjectRefCompiler over a source of entries and
 * keeps counts of successes and failures.
 */
public class ProcessingJob
	implements Resolver {

	public ObjectRefCompiler compiler;
	public ExportSettings chain;
	public ReadableSource spec;
	public boolean started;
	public boolean verbose;
	public long failures;
	public long successes;
	public long unmatched;
	public PrintStream log;

	/**
	 * Create an instance for the given compiler, settings and source.
	 *
	 * @param compiler The compiler to delegate to
	 * @param chain The settings for the job
	 * @param spec The source of entries, or null
	 */
	public ProcessingJob(
		ObjectRefCompiler compiler, 
		ExportSettings chain, 
		ReadableSource spec) {

		this.compiler = compiler;
		this.chain = chain;
		this.spec = spec;
		this.started = false;
		this.verbose = false;
		this.log = null;
		this.failures = 0;
		this.successes = 0;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setLog(boolean verbose, PrintStream log) {
		this.verbose = verbose;
		this.log = log;
	}

	@Override
	public Long resolve(AbstractServerConnection conn) {
		CollectingVisitor listener = null;
		RefVisitor delegate;
		Listener finalizer = null;

		if (isStarted()) {
			delegate = listener = new CollectingVisitor();
		} else {
			delegate = new AssetFetchTask(
				conn,
				chain);

			if (chain.limitBytes &&
			        StringUtils.isNotEmpty(chain.type)) {
				chain.id = spec.position();

				if (chain.reportUnits) {
					chain.startUnits = spec.length();
				}
			}

			finalizer = (Listener) delegate;
		}

		if (isVerbose()) {
			delegate = new LoggingVisitor(log, delegate);
		}

		// hand the fetch task (or null) to the compiler
		compiler.lifecycleHook = finalizer;
		dispatch(compiler, delegate, chain, spec);

		finish();

		if (listener == null) {
			return compiler.operationCount;
		} else {
			return listener.result;
		}
	}

	public void dispatch(
		ObjectRefCompiler compiler, 
		RefVisitor visitor, 
		ExportSettings chain, 
		ReadableSource spec) {

		// Register us with the compiler
		if (compiler.listeners == null) {
			compiler.listeners = new Vector();
		}

		compiler.listeners.add(this);

		if (spec == null) {
			compiler.process(
			    new EmptySource(compiler.entry),
			    visitor,
			    chain.recursive,
			    verbose);
		} else {
			compiler.process(
			    spec,
			    visitor,
			    chain.recursive,
			    verbose);
		}
	}

	public void finish() {
		if (compiler.fcpScheduler != null) {
			try {
				compiler.fcpScheduler.start();
			} finally {
				compiler.fcpScheduler.stop();
			}
		}
	}

	public void recordSuccess() {
		++successes;
	}

	public void recordUnmatched() {
		++unmatched;
	}

	public void recordFailure() {
		++failures;
	}

	public ReadableSource getSpec() {
		return spec;
	}

	/**
	 * Returns the number of recorded successes
	 *
	 * @return the number of recorded successes
	 */
	public long getSuccessCount() {
		return successes;
	}

	/**
	 * Returns the number of recorded failures
	 *
	 * @return the number of recorded failures
	 */
	public long getFailureCount() {
		return failures;
	}
}
