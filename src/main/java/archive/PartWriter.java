package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Specialized MIME part whose content is produced by a writer as opposed to
 * a plain old binary buffer.
 * 
 */

public final class PartWriter extends Attachment {
	/**
	 * The superclass always gets type 1 and a null buffer, whatever type is passed. The content
	 * comes from body when copyTo runs.
	 */
	public PartWriter(int type, String contentType, long length, StreamOutputWriter body) throws IOException {

		super(1, contentType, null, length, 1);

		this.body = body;
	}

	/**
	 * Writes the MIME part to an output stream.
	 */

	@Override
	public void copyTo(OutputStream output, Cancelable cancelable) throws ArchiveXmlOutput.ExInvalidType, ExTerminated, IOException, InterruptedException {
		// Writes straight to output. The cancelable is passed on for the writer to check.
		body.writeTo(output, cancelable);
	}

	private StreamOutputWriter body;
};
