/*
 * Defers one call to FileSystemCompiler.runArchiveFiles. The constructor stores every argument,
 * and run passes them through unchanged. Each call to run repeats the call with the same inputs.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.util.List;

public final class CompileAction implements Action {


	private FileSystemCompiler compiler;

	private Construct construct;

	private String label;
	private EntryProperties filter;

	private List parameters;
	private int level;
	private ConstructCallback options;
	private ProgressHandler progress;
	private boolean strict;
	private boolean verbose;


	/**
	 * Nothing is checked or copied. The parameters list and the other objects are held by
	 * reference, so changes the caller makes before run are seen by the compile.
	 */
	public CompileAction(FileSystemCompiler compiler, Construct preconditions, String label,
		EntryProperties filter, List parameters, int level, ConstructCallback options,
		ProgressHandler progress, boolean strict, boolean verbose) {

		this.compiler = compiler;
		// The preconditions argument is kept as the construct passed to runArchiveFiles.
		this.construct = preconditions;
		this.label = label;
		this.parameters = parameters;
		this.level = level;
		this.options = options;
		this.progress = progress;
		this.filter = filter;
		this.strict = strict;
		this.verbose = verbose;
		}


	@Override
	public final void run()
		throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError,
		XPath.ExInvalid, IOException
	{
		// The argument order differs from the constructor's: filter comes right after label, and
		// strict and verbose come last.
		FileSystemCompiler.runArchiveFiles(compiler, construct, label, filter, parameters, level, options, progress,
			strict, verbose
			);
		}

}
