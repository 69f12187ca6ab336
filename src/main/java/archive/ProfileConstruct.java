/*
 * Accepts a file only when every listed construct accepts it. It processes the file by resolving a
 * named profile from the compiler and running the compiler's scan with that profile pushed onto
 * the construct stack.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.List;

public final class ProfileConstruct extends Construct {
	
	public List constructs = null;
	private String profileName = null;

	/**
	 * Constructor
	 */
	public ProfileConstruct(String file, List constructs, String name) {
		super(null);
		this.constructs = constructs;
		this.profileName = name;
	}
	
	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor cursor) throws java.io.IOException {
		// Only the cursor's first file is checked, and each construct gets a fresh single-file
		// cursor. An empty list accepts.
		File file = cursor.getFile(0);
		for (int ix=0;ix<this.constructs.size();ix++) {
			Construct construct = (Construct)this.constructs.get(ix);
			if (!construct.scan(compiler, new SingleFileCursor(file))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean process(FileSystemCompiler compiler, FileCursor cursor, ConstructCallback sink, boolean firstMatch, boolean logIssues) {
		try {
			//resolve the referenced profile
			String constructName = this.profileName;
			// The lookup starts from the top of the construct stack; if the profile is missing, an
			// Exception is thrown and rethrown undeclared.
			Profile construct = compiler.findConstruct(constructName, compiler.constructStack.size() - 1);
			if (construct != null) {
	        	compiler.pushConstruct(construct);
	        	return compiler.scan(cursor, sink, firstMatch, logIssues, true);
			}else {
	        	throw new Exception("Profile not found: " + constructName);
			}
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	//rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
