package archive;

import arc.export.matching.ObjectRefCompiler;

public class ExportTask {
	TypeDescriptor construct;
	Entry asset;
	RefVisitor source;
	Listener sink;
	ObjectRefState currentState;
	boolean overwrite;
	boolean ignoreErrors;
	ObjectRefCompiler compiler;
	
	/**
	 * Hands the encapsulated asset to the compiler for processing.
	 */
	public void run() {
		ObjectRefCompiler.execute(compiler, construct, currentState, asset, source, sink, overwrite, ignoreErrors);
	}

	public ExportTask(
		ObjectRefCompiler compiler,
		TypeDescriptor construct, 
		ObjectRefState currentState,
		Entry asset,
		RefVisitor source,
		Listener sink,
		boolean overwrite,
		boolean ignoreErrors) {

		this.compiler = compiler;
		this.construct = construct;
		this.asset = asset;
		this.source = source;
		this.sink = sink;
		this.currentState = currentState;
		this.overwrite = overwrite;
		this.ignoreErrors = ignoreErrors;
	}
}
