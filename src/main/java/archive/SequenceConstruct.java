package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "group": matches a run of adjacent files that share a stem, such as "a.tif", "a.xml" and
 * "a.jpg". The stem is the first group of the pattern, or the name up to its first dot when no
 * pattern is given. Every enabled term must match a file of the run; disabled ("optional") terms
 * may match or not. Without search ("ordered"), the terms must match the files in the order
 * given. A preserving group that encapsulates hands all files of the run on as one archive;
 * otherwise each file is an entry of its own, with the metadata collected for the first.
 */
public final class SequenceConstruct extends Construct {


	private Vector terms;

	private boolean search;

	private boolean caseSensitive;

	private Pattern pattern;


	public SequenceConstruct(String name, Vector terms, boolean search, boolean caseSensitive, String pattern, String label) {

		super(name);
		this.terms = terms;
		this.search = search;
		this.caseSensitive = caseSensitive;
		this.pattern = pattern == null ? null : Pattern.compile(pattern, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE);
		this.label = label;
		}


	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor iterator)
		throws IOException
	{
		return match(compiler, iterator) != null;
		}


	/**
	 * The files of the run at the cursor when the terms match them, else null.
	 */
	private List match(FileSystemCompiler compiler, FileCursor iterator)
		throws IOException
	{
		File first = iterator.getFile(0);
		String stem = stem(first);
		if (stem == null)
			return null;

		List run = new ArrayList();
		for (File file = first; file != null && stem.equals(stem(file)); file = iterator.getFile(run.size()))
			run.add(file);

		boolean[] used = new boolean[run.size()];
		int from = 0;
		for (int i = 0; i < terms.size(); i++) {
			Construct term = (Construct)terms.get(i);
			int found = -1;
			for (int j = search ? 0 : from; j < run.size() && found < 0; j++) {
				if (!used[j] && term.scan(compiler, new SingleFileCursor((File)run.get(j))))
					found = j;
				}
			if (found >= 0) {
				used[found] = true;
				from = found + 1;
				}
			else if (term.enabled) {
				return null;
				}
			}
		return run;
		}


	private String stem(File file) {

		String name = file.getName();
		if (pattern != null) {
			Matcher m = pattern.matcher(name);
			if (!m.matches())
				return null;
			name = m.groupCount() > 0 ? m.group(1) : m.group();
			}
		else if (name.indexOf('.') > 0) {
			name = name.substring(0, name.indexOf('.'));
			}
		return caseSensitive ? name : name.toLowerCase();
		}


	/**
	 * Takes the whole run from the cursor. A group that does not preserve skips the files.
	 */
	@Override
	public final boolean process(
	    FileSystemCompiler env,
	    FileCursor cursor,
	    ConstructCallback callback,
	    boolean flag_compressed,
	    boolean flag_archive
	)
		throws
		ConstructMetadataException,
		ExTerminated,
		ExInvalidPathSyntax,
		ExNoRootNode,
		ExSyntaxError,
		ExInvalid,
		IOException,
		InterruptedException
	{
		List run = match(env, cursor);
		for (int i = 0; i < run.size(); i++)
			cursor.next();

		File first = (File)run.get(0);
		if (!isPreserve()) {
			if (env.outputHandler != null)
				env.outputHandler.onProgress(0, run.size(), 0);
			return true;
			}

		EntryProperties meta = new EntryProperties();
		collectMetadata(this, first, meta);
		if (hasDepthLimit()) {
			env.archiveEntries(this, FileUtils.normalizedPath(first), run, callback, meta, flag_compressed, flag_archive);
			return true;
			}
		for (int i = 0; i < run.size(); i++) {
			File file = (File)run.get(i);
			env.archiveEntry(this, FileUtils.normalizedPath(file), file, callback, meta, flag_compressed, flag_archive);
			}
		return true;
		}

}
