package archive;

import java.io.File;

/**
 * The files a FileSystemCompiler scan works through. getFile(distance) looks ahead without moving,
 * next takes the current file, skip passes over it, and add appends a file to be visited later.
 */
public interface FileCursor
{
	boolean hasNext();

	File next();

	File getFile(int distance);

	void skip();

	void add(File file);
}
