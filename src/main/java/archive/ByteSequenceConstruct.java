/*
 * Matches a regular file whose bytes contain a fixed pattern, searched by a ByteSearcher that
 * skips to the offset and reads until the limit. Directories never match.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ByteSequenceConstruct extends Construct {


	private byte[] pattern;

	private long offset;

	private long limit;


	public ByteSequenceConstruct(String name, String pattern, long offset, long limit) {

		// The String form encodes with the platform default charset and passes the name on
		// to the other constructor.
		this(name, pattern.getBytes(), offset, limit);
		}

	public ByteSequenceConstruct(String name, byte[] pattern, long offset, long limit) {

		super(name);
		this.pattern = pattern;
		this.offset = offset;
		// The limit is an end position: the searcher sets its budget to limit minus offset, and a
		// limit of -1 makes the end offset plus the pattern length.
		this.limit = limit;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator)
		throws IOException
	{
		// Only the cursor's current file, index 0, is examined.
		File file = iterator.getFile(0);

		if (file.isDirectory()) {
			return false;
			}

		FileInputStream finput = new FileInputStream(file);
		ByteSearcher scanner = new ByteSearcher(finput);


		try {
			return scanner.find(pattern, offset, limit);
			}
		finally {
			// The stream is closed on every exit, including when find throws.
			scanner.close();
			}
		}

}
