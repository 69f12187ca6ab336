/*
 * Input to a service call that owns a ByteSource with a name and optional path; replacing or
 * closing content closes the old source. The extension comes from the path, else from the source.
 */
package archive;

import java.io.IOException;

public class ServiceInput {
	
	public String title = null;
	public String name;
	public ByteSource source = null;
	String path;
	long start;

	
	public ServiceInput(String name, ByteSource ins, String path) throws IOException {
	    this.source = null;
	    this.setContent(name, ins, path);
	}
	
	public String getExtension() {		
		if (this.path == null) {
			return this.source == null ? null : this.source.extension;
		}

		// Path 'a/b.txt' gives 'txt'; 'notes.' or 'README' fall back to the source's extension.
		int p = this.path.lastIndexOf('.');
		if (p == -1) {
			return source == null ? null : source.extension;
		}

		String x = this.path.substring(p + 1);
		if (x.length() == 0) {
			return source == null ? null : source.extension;
		}
		
		return x;
	}
	
	public long getSize() {
		if (source == null) {
			return 0;
		}
		
		return source.length();
	}

	public final void close() {
		try {
			if (source != null) {
				source.close();
				// Nulled after closing so a second close does nothing.
				source = null;
			}
		}
		catch (Throwable t) {
			// Checked exceptions from close escape without being declared.
			throw ServiceInput.<RuntimeException>sneakyThrow(t);
		}
	}
	


	public void rewind() throws IOException {
		if (source == null) {
			return;
		}
		// Non-seekable sources are left at their current position.
		if (source.isSeekable()) {
			source.seek(0);
		}
	}
	

	
	protected final void setContent(String name, ByteSource source, String path)
			throws IOException {
		if (this.source != null) {
			this.source.close();
		}
		
		this.name = name;
		this.path = path;
		this.source = source;
		if (source != null) {
			// start records the source's own starting offset, or zero without a source.
			this.start = source.getStartOffset();
		}
		else {
			this.start = 0;
		}
		
	    //constructor calls me
	}

	public final Long getChecksum()  {
		if (this.source == null) {
			return null;
		}
		
		Long checksum = null;
		try {
			checksum = this.source.getChecksum();
		}
		catch (Throwable e) {
			// Checksum failures go to ErrorHandler and yield null.
			ErrorHandler.handle(e);
		}
		
		return checksum;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}

/*EOF*/
