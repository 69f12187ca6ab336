/*
 * Exposes a construct's file and entry list, and writes its content to a stream, reporting a
 * boolean outcome; writing may be terminated, interrupted or fail on I/O.
 */
package archive;

import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Content of a construct, written to a stream.
 */
public interface ArchiveSource
{

	public File    getFile();
	public List    getEntries();

	public boolean writeTo(OutputStream ds) throws ExInvalidType, ExTerminated, IOException, InterruptedException;

}
