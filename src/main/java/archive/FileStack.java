package archive;

import java.util.Stack;

/**
 * The script files being run, the innermost last.
 */
public class FileStack {
	public final Stack<FileEntry> entries = new Stack<>();

	public FileEntry pop() {
		return entries.isEmpty() ? null : entries.pop();
	}

	/**
	 * The files from the outermost to the innermost, e.g. "a.tcl -> b.tcl".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (FileEntry entry : entries) {
			if (sb.length() > 0) {
				sb.append(" -> ");
			}
			sb.append(entry);
		}
		return sb.toString();
	}
}
