/*
 * Matches a file when at least one listed construct scans it, trying them in order and stopping at
 * the first success; an empty list never matches.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;
import java.util.List;

public final class AnyConstruct extends Construct {


	private List constructs ;


	public AnyConstruct(String label, List constructs) {

		// The label argument is not passed on; the construct gets a null name.
		super(null);
		this.constructs = constructs;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator)
		throws IOException
	{
		for (int i = 0; i < constructs.size(); i++) {
			Construct construct = (Construct)constructs.get(i);

			if (construct.scan(compiler, iterator)) {
				return true;
				}
			}

		return false;
		}

}
