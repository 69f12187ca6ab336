package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the content of an entry into a target directory.
 *
 */
public final class ContentWriter implements FileWriter
{
	/** Entry to write */
	private Entry entry;
	/** Node used */
	private TypeDescriptor node;
	/** Target dir to write to */
	private File targetDir;
	/** Matcher to use */
	private ObjectRefCompiler compiler;

	/**
	 * Creates a content writer.
	 * @param compiler - matcher to use
	 * @param entry - entry to write
	 * @param node - node used
	 * @param targetDir - target directory to write
	 */
	public ContentWriter(ObjectRefCompiler compiler, Entry entry, TypeDescriptor node, File targetDir)
	{	this.compiler = compiler;
		this.entry = entry;
		this.node = node;
		this.targetDir = targetDir;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final boolean write(ByteSource src, File file, XmlElement node) throws IOException
	{
		try
		{
			// When the node type names a folder, output goes into that subdirectory of the target
			// directory.
			File targetDir = this.node.type.folder == null ? this.targetDir : new File(this.targetDir, this.node.type.folder);
			if (!targetDir.exists())
			{	FileUtils.makeDirsWithMode(targetDir, ObjectRefCompiler.getDirectoryMode(this.compiler));
			}
			File assetFile = new File(targetDir, this.entry.name);
			// Canonical paths resolve ".." and links, so a name such as "../x" is rejected before
			// anything is written.
			if (!isWithin(targetDir, assetFile))
			{	throw new IOException("Entry name resolves outside of the target directory: " + this.entry.name);
			}

			// A null result writes nothing, yet write still returns true.
			assetFile = ObjectRefCompiler.resolveUniqueFile(this.compiler, this.node.level, assetFile, null);
			if (assetFile != null)
			{	FileOutputStream fos = new FileOutputStream(assetFile);
				try
				{	StreamCopy.copy(src, ObjectRefCompiler.progressStream(this.compiler, fos, null));
				}
	            finally
	            {	fos.close();
	            }
				FileUtils.makeAccessible(assetFile, false);
			}
		}
		catch (Throwable t)
		{	t.printStackTrace();
			// Any failure is printed and reported as false. The finally block closes src on every
			// path, as FileWriter requires.
			return false;
		}
		finally
		{	src.close();
		}
		return true;
	}

	/**
	 * Checks whether the given file lies inside the given directory.
	 * @param dir - the directory
	 * @param file - the file to check
	 * @return - true if the file lies inside the directory
	 * @throws IOException - on I/O error
	 */
	private static boolean isWithin(File dir, File file) throws IOException
	{	String base = dir.getCanonicalPath();
		// The trailing separator keeps "/out/a" from accepting "/out/ab/file".
		if (!base.endsWith(File.separator))
		{	base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
