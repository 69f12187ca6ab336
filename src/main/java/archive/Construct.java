/*
 * Holds per-construct settings and the default per-file processing used while a file-system
 * compiler walks a cursor. process takes the next cursor file and lets an optional extractor
 * append an unpacked archive back onto the cursor. It then either archives the file as an entry
 * with metadata gathered by collectMetadata, or archives it plainly and queues path-mapped moves
 * built by mapPaths. Subclasses supply scan, and the nullable Boolean flags fall back to defaults
 * in their accessors.
 */
package archive;

import arc.file.matching.ConstructExtractArchive;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.ConsumerService;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Source configuration for a file construct.
 */
public abstract class Construct
{

	// attributes

	public String name;
	public String label;
	public String description;

	public boolean enabled;


	// configuration flags and options
	public Boolean preserve;
	public Boolean recursive;
	/**
	 * A negative value means no limit: hasDepthLimit tests for zero or more, and getDepthLimit
	 * reports a negative value as 0.
	 */
	public int depthLimit;


	public int maxDepth;
	private List pending;


	// composable helper objects
	public ConstructMetadata constructMetadata;
	public ConsumerService consumer;
	public ArchiveXmlWriter archiveOptions;
	public ConstructExtractArchive extractor;
	public PathMapping pathMapping;
	public ConstructFlag callback;


	public boolean verbose;


	// constructors

	public Construct(String name)
	{
		this.name = name;

		this.label = null;
		this.description = null;

		this.enabled = true;

		this.preserve = false;
		this.recursive = true;
		this.depthLimit = -1;
		this.maxDepth = Integer.MAX_VALUE;
		this.pending = null;

		this.constructMetadata = null;
		this.consumer = null;
		this.archiveOptions = null;
		this.extractor = null;
		this.pathMapping = null;
		this.callback = null;

		this.verbose = false;
	}


	// accessors

	public final String getName()
	{
		// Falls back to a fixed placeholder, so callers never receive a null name.
		return (this.name != null) ? this.name : "<unnamed>";
	}


	/**
	 * A null preserve flag counts as false.
	 */
	public final boolean isPreserve()
	{
		return (this.preserve != null) ? this.preserve.booleanValue() : false;
	}


	/**
	 * Reports the recursive flag and defaults to true when it is null.
	 */
	public final boolean isFollowLinks()
	{
		return (this.recursive != null) ? this.recursive.booleanValue() : true;
	}


	public final boolean hasPathMapping()
	{
		return (this.pathMapping != null);
	}


	/**
	 * Maps each file below the root to the same relative path under the mapping prefix;
	 * other files are placed directly under the prefix. Returns null for no files.
	 */
	public final List mapPaths(File root, List files)
	{
		PathMapping mapping = this.pathMapping;
		// Requires pathMapping to be set, which process checks with hasPathMapping before calling;
		// a null file list returns null.
		if (files == null)
		{
			return null;
		}

		// Created only when the first move is added, so an empty file list also yields null rather
		// than an empty list.
		List moves = null;
		String rootPath = FileUtils.normalizedPath(root);
		for (Iterator i = files.iterator(); i.hasNext();)
		{
			File f = (File)i.next();
			String path = FileUtils.normalizedPath(f);
			String prefix = mapping.prefix;
			String target;
			// A file counts as under the root only when the character after the root path is a
			// separator, so root /data matches /data/a/b.txt but not /database/x.
			if (path.startsWith(rootPath) && (path.length() == rootPath.length() || rootPath.endsWith("/")
			    || path.charAt(rootPath.length()) == '/' || path.charAt(rootPath.length()) == File.separatorChar))
			{
				// Keeps the remainder with its leading separator: prefix /out, root /data and file
				// /data/a/b.txt give /out/a/b.txt.
				target = prefix + path.substring(rootPath.length());
			}
			else
			{
				// Files outside the root keep just their name, and a separator is inserted only
				// when the prefix lacks one, so prefix /out and file /other/c.txt give /out/c.txt.
				target = (prefix.length() == 0 || prefix.endsWith("/") || prefix.endsWith(File.separator))
				    ? prefix + f.getName() : prefix + File.separator + f.getName();
			}
			File targetFile = new File(target);
			// Each move records the absolute target first and the absolute source second, and
			// carries the mapping's followLinks setting.
			ConstructKey move = new ConstructKey(targetFile.getAbsolutePath(), f.getAbsolutePath(), mapping.followLinks);
			if (moves == null)
			{
				moves = new ArrayList();
			}
			moves.add(move);
		}
		return moves;
	}


	public final boolean hasCallback()
	{
		return (this.callback != null);
	}


	public boolean hasDepthLimit()
	{
		return this.depthLimit >= 0;
	}


	public final int getDepthLimit()
	{
		return (this.depthLimit >= 0) ? this.depthLimit : 0;
	}


	public final boolean isReadable(FileSystemCompiler env, File file)
	{
		// The compiler argument is not consulted; the answer comes from the file alone.
		return file.canRead();
	}


	// methods

	public abstract boolean scan(FileSystemCompiler env, FileCursor cursor)
	    throws IOException;


	/**
	 * Processes the next file of the cursor; always returns true.
	 */
	public boolean process(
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
		File file = cursor.next();

		// queue the extracted file of a detected archive
		if (this.extractor != null)
		{
			this.extractor.reset();
			File arch;
			if (this.extractor.detectArchive(file))
			{
				arch = this.extractor.extract(file);
				if (arch != null)
				{
					// Appending the extracted result to the cursor lets later process calls visit
					// it after the entries already listed.
					cursor.add(arch);
				}
			}
		}


		// collect metadata on preserved file
		if (isPreserve())
		{
			// Preserved files are archived as a whole entry with metadata, and skip the
			// termination check, path mapping and progress report of the other branch.
			EntryProperties meta = new EntryProperties();
			collectMetadata(this, file, meta);
			env.archiveEntry(
			    this, FileUtils.normalizedPath(file), file, callback, meta, flag_compressed, flag_archive);
		}
		else
		{
			FileUtils.normalizedPath(file);

			// Termination is checked before the file is archived, so a stopped run archives
			// nothing more through this branch.
			if (env.isTerminated())
				throw new FileSystemCompiler.ExTerminated();
			env.archiveFile(file);
			Throwable failure = null;
			try
			{
				// map and queue moves for the file
				if (this.hasPathMapping())
				{
					// mapPaths gets a one-element list, so each call queues at most one move,
					// placed relative to the compiler's root file.
					List files = this.mapPaths(env.rootFile, ListUtil.asList(new File[]{file}));
					env.addPendingMoves(files);
				}
			}
			catch (Throwable t)
			{
				// Any throwable from mapping, not only exceptions, is captured here instead of
				// leaving process.
				failure = t;
			}
			// handleFailure gets null on success and the throwable on failure, once, so env sees an
			// outcome for every file.
			env.handleFailure(failure);

			// report progress
			if (env.outputHandler != null)
				env.outputHandler.onProgress(0, 1, 0);
		}

		// Always true here; DirectoryScanConstruct returns false for files it skips.
		return true;
	}


	/**
	 * Gathers XML metadata for one file from the construct's collectors, rewrites it with the
	 * pending content rules and passes the result to applyMetadata. Nothing happens when no
	 * metadata configuration is set, when it is disabled, or when it has no collectors.
	 */
	public static void collectMetadata(Construct pf, File file, EntryProperties meta)
	throws ConstructMetadataException
	{
		ConstructMetadata sf = pf.constructMetadata;
		if (sf != null)
		try
		{
			if (sf.enabled == true)
			{
				List rawMeta = null;


				// add metadata from external handlers
				List mdh = sf.entries;
				if (!ListUtil.isEmpty(mdh))
				{
					// A directory is its own scope, while a plain file uses its parent directory.
					File scope = (file.isDirectory()) ? file : file.getParentFile();
					for (Iterator i = mdh.iterator(); i.hasNext();)
					{
						FileCollector h = (FileCollector)i.next();
						final List content;
						// Null collectors and null results are skipped, and the results of all
						// collectors are concatenated in collector order.
						if (h != null && (content = h.collect(file, scope)) != null)
							for (Iterator k = content.iterator(); k.hasNext();)
							{
								XmlElement el = (XmlElement)k.next();
								rawMeta = ListUtil.append(rawMeta, el);
							}
					}


					// apply and rewrite rules
					if (rawMeta != null)
					{
						List onDelete = null, onAppend = null;
						if (sf.pending != null && sf.pending.size() > 0)
						{
							for (Iterator i = rawMeta.iterator(); i.hasNext();)
							{
								XmlElement src = (XmlElement)i.next();
								XmlElement node;
								// Elements already tagged raw-xml are matched as they are, while
								// others are wrapped in a fresh root element, so getChild(0) below
								// yields either the element itself or the first child of a raw-xml
								// element.
								if (src.tagName.equals("raw-xml"))
								{
									node = src;
								}
								else
								{
									node = new XmlElement("root");
									node.addChild(src);
								}

								for (Iterator k = sf.pending.iterator(); k.hasNext();)
								{
									// Every rule is tried on every element, so several rules may
									// match the same one, and each matching rule can add results
									// and mark that element for removal.
									ContentRule r = (ContentRule)k.next();
									if (r.matches(node))
									{
										r.apply(node.getChild(0), file);

										if (r.getResults() != null)
											for (Iterator m = r.getResults().iterator(); m.hasNext();)
												onAppend = ListUtil.append(onAppend, (XmlElement)m.next());
										if (r.isRemoving())
											onDelete = ListUtil.append(onDelete, src);
									}
								}
							}
						}

						// Removals and additions are applied only after every element has been
						// processed, so rawMeta is not changed while it is iterated; appended
						// results are not fed back through the rules.
						if (!ListUtil.isEmpty(onDelete))
							rawMeta.removeAll(onDelete);
						if (!ListUtil.isEmpty(onAppend))
							rawMeta.addAll(onAppend);
					}

					// applies the collected metadata to the archive entry
					sf.applyMetadata(meta, rawMeta);
				}
			}
		} // if + try statements
		catch (Throwable t)
		{
			// Every failure inside, including one from applyMetadata, is rethrown wrapped together
			// with the file being processed.
			throw new ConstructMetadataException(file, t);
		}
	}

}
