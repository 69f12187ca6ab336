/*
 * Matches a file whose name ends with a stored suffix, ignoring case unless caseSensitive is set.
 */
package archive;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.List;
import java.util.Vector;

public final class NameSuffixConstruct extends Construct {


	private List suffixes;

	private boolean caseSensitive = false;


	public NameSuffixConstruct(String label, String suffix, boolean localFlag, boolean caseSensitive) {

		// The label argument is not passed on; the construct gets a null name.
		super(null);
		this.caseSensitive = caseSensitive;

		suffixes = new Vector(1);
		// When localFlag is false, a dot goes before the suffix, so "txt" matches "a.txt" but not
		// "atxt"; when it is true, the suffix is used bare.
		suffixes.add((localFlag ? "" : ".") + suffix);
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator) {

		File file = iterator.getFile(0);
		String filename = file.getName();

		if (!caseSensitive) {
			// The name and the suffix are both lowercased with the default locale.
			filename = filename.toLowerCase();
			}

		for (int i = 0; i < suffixes.size(); i++) {
			String suffix = (String)suffixes.get(i);
			boolean matches;

			if (!caseSensitive) {
				suffix = suffix.toLowerCase();
				}

			matches = filename.endsWith(suffix);

			if (matches)
				return true;
			}

		return false;
		}

}
