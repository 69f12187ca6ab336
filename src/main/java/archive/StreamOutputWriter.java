/*
 * Adapts a plain OutputStream for StreamOutput.writeTo by wrapping it in a StreamSink; the
 * cancellation callback is passed through unchanged.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;
import java.io.OutputStream;

public class StreamOutputWriter {
	public StreamOutput source;
	
	public void writeTo(OutputStream out, Cancelable cb)
			throws ArchiveXmlOutput.ExInvalidType, ExTerminated,
				IOException, InterruptedException
	{
		source.writeTo(new StreamSink(out), cb);
	}
	
	public StreamOutputWriter(StreamOutput source)
	{
		this.source = source;
	}
}
