package archive;

import java.util.HashSet;
import java.util.Set;

/**
 * A named entry: either a script file on the shell's file stack, or a file entry of an archive
 * (id, path, memo and size).
 */
public class FileEntry {
	public String source;
	public boolean file;

	public long id;
	public SlashSeparatedName path;
	public String memo;
	public long size;
	/** The writing session (epoch) of an archive entry; chunks are ordered by epoch, then sequence. */
	public long epoch;

	/** The global variables already told to the interpreter's trace listener while this file runs. */
	final Set<String> traced = new HashSet<>();

	public FileEntry(String source, boolean file) {
		this.source = source;
		this.file = file;
	}

	public FileEntry(long id, SlashSeparatedName path, String memo, long size) {
		this.id = id;
		this.path = path;
		this.memo = memo;
		this.size = size;
	}

	@Override
	public String toString() {
		return source != null ? source : String.valueOf(path);
	}
}
