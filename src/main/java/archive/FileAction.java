/*
 * Defers one single-file compile. The constructor stores its arguments, and run forwards them to
 * FileSystemCompiler.runCompileFile with the compiler held here.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;

public final class FileAction implements Action {


	private FileSystemCompiler compiler;

	private Construct construct;

	private String label;

	private EntryProperties filter;
	private File file;

	private ConstructCallback options;
	private ProgressHandler progress;
	private boolean strict;
	private boolean verbose;


	/**
	 * The preconditions argument becomes the construct. The file and the other objects are kept by
	 * reference, not copied.
	 */
	public FileAction(FileSystemCompiler compiler, Construct preconditions, String label,
		EntryProperties filter, File file, ConstructCallback options, ProgressHandler progress,
		boolean strict, boolean verbose) {

		this.compiler = compiler;
		this.construct = preconditions;
		this.label = label;
		this.file = file;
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
		// The argument order differs from the constructor's: filter comes before file, and strict
		// and verbose come last.
		FileSystemCompiler.runCompileFile(this.compiler, construct, label, filter, file, options, progress,
			strict, verbose
			);
		}

}
