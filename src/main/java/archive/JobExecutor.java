package archive;

import arc.exception.TransientFailure;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

/**
 * A JobExecutor runs the Action jobs handed to it.
 */
public final class JobExecutor
	implements Handler {

	/**
	 * Create an instance; the compiler is not used.
	 * 
	 * @param compiler  the owning compiler
	 */
	public JobExecutor(FileSystemCompiler compiler) {
	}

	/**
	 * Runs the given job, which must be an Action.
	 * 
	 * @param job the Action to run
	 * @see Action
	 */
	@Override
	public final void execute(Object job)
		throws TransientFailure,
		       XmlDoc.ExInvalidPathSyntax,
		       XmlDocMaker.ExNoRootNode,
		       ExSyntaxError,
		       XPath.ExInvalid,
		       IOException {

		Action action = (Action) job;

		action.run();
	}
}
