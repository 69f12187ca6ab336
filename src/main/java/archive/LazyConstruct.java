/*
 * Stands in for a construct known only by name. On first use it looks that construct up through
 * the compiler, then delegates scan and process to it. The lookup result is cached, so every later
 * call reuses the first construct found, even if the compiler's state has changed since.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class LazyConstruct extends Construct {

	private String constructName = null;
	private Construct resolved = null;

	/**
	 * Constructor
	 */
	public LazyConstruct(String file, String name) {
		super(null);
		this.constructName = name;
		this.resolved  = null;
	}

	/**
	 * Synchronized so that concurrent first calls resolve the name only once. The search starts
	 * from the top entry of the compiler's construct stack, and a failed lookup throws an
	 * Exception that is rethrown undeclared.
	 */
	synchronized private Construct resolve(FileSystemCompiler compiler) {
		try {
			if (this.resolved == null) {
				String constructName = this.constructName;
				Construct construct = compiler.findChildNode(constructName, compiler.constructStack.size() - 1);
	            if (construct != null) {
	            	this.resolved = construct;
	            } else {
	            	throw new Exception("Construct not found: " + constructName);
	            }
			}
			return this.resolved;
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor cursor) throws java.io.IOException {
		return this.resolve(compiler).scan(compiler, cursor);
	}

	@Override
	public final boolean process(FileSystemCompiler compiler, FileCursor cursor, ConstructCallback sink, boolean firstMatch, boolean logIssues) throws ConstructMetadata.ConstructMetadataException, arc.file.matching.FileSystemCompiler.ExTerminated , XmlDoc.ExInvalidPathSyntax , XmlDocMaker.ExNoRootNode , ExSyntaxError , XPath.ExInvalid , java.io.IOException, InterruptedException {
		return this.resolve(compiler).process(compiler, cursor, sink, firstMatch, logIssues);
	}

	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
