/*
 * Streams one archive entry's content as request data: the constructor passes only the entry name
 * and length to the superclass, and writeTo copies the held content to the output stream.
 */
package archive;

import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;
import java.io.OutputStream;

final class ArchiveEntryOutput extends StreamOutput {
	
	private ArchiveSource content;

	ArchiveEntryOutput(TaskProgressReporter owner, String name, String type, String encoding, long length, String checksum, ArchiveSource content) throws IOException {
		super(name, null, null, length, null);
		this.content = content;
	}
	
	@Override
	public final void writeTo(OutputStream out, Cancelable cancelable) throws ExInvalidType, ExTerminated, IOException, InterruptedException {
		content.writeTo(out);
	}

}
