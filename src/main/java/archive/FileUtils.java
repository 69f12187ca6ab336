package archive;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * File helpers built on java.io.File and java.nio.file.
 */
public final class FileUtils {
	private static volatile boolean verbose = false;
	private static volatile boolean debug = false;

	/**
	 * Null until setUnixMode first runs. Once FALSE, later calls skip the attempt.
	 */
	private static volatile Boolean unixModeSupported = null;

	/** Deletes a file or a whole directory tree. */
	public static boolean deleteTree(final File file) throws java.io.IOException {
		// Children go first because a directory must be empty to delete. Since deleteChildren
		// always returns true, only failing to delete the top entry gives false.
		if (!deleteChildren(file, false, null)) {
			return false;
		}

		if (!deleteQuietly(file)) {
			return false;
		}
		return true;
	}

	/**
	 * Recursively delete a directory tree but leave the top directory.
	 *
	 * @param directoryOrFile directory or normal file
	 * @return true
	 */
	public static boolean clearDirectory(final File directoryOrFile) throws java.io.IOException {
		return (deleteChildren(directoryOrFile, false, null));
	}

	// failures of single entries are ignored
	private static boolean deleteChildren(final File file, final boolean requireExists, final Message msg) throws java.io.IOException {
		// listFiles returns null for a plain file or on I/O error, so nothing is deleted then.
		final File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				final File subFile = files[i];
				deleteEntry(subFile, requireExists, msg);
			}
		}
		return true;
	}

	/**
	 * Depth-first: the entry's children are removed before the entry itself.
	 */
	private static boolean deleteEntry(final File file, final boolean requireExists, final Message msg) throws java.io.IOException {
		long byteCount = 0;
		if (deleteChildren(file, requireExists, msg)) {
			if (msg != null) {
				byteCount = file.length();
			}
			if (deleteFile(file, requireExists)) {
				return true;
			}
		}
		return false;
	}

	/** Deletes dest and, if orig exists, removes the empty directories from dest's parent upwards until orig's path is reached.
	*/
	public static boolean replaceFile(final File orig, final File dest, final boolean requireExists, final Message msg) throws java.io.IOException {
		File preexistingParentDir = dest.getParentFile();

		// Fails when dest did not exist, because File.delete returns false then.
		boolean ok = deleteEntry(dest, false, null);
		if (!ok) {
			return false;
		} else {

			// Returns false when orig is null or missing, even though dest is already gone.
			if ((orig != null) && (orig.exists())) {
				pruneEmptyParents(orig, preexistingParentDir, false, null);

				return true;
			}
			return false;
		}
	}

	/**
	 * Walks upward from stopDir, deleting each empty directory, until a path equals startDir
	 * ignoring case. Stops at the first non-empty one.
	 */
	private static void pruneEmptyParents(final File startDir, final File stopDir, final boolean requireExists, final Message msg) throws java.io.IOException {
		File dir = stopDir;
		while (!StringUtils.equalsIgnoreCaseNullSafe(startDir.getAbsolutePath(), dir.getAbsolutePath())) {
			File[] entries = dir.listFiles();
			if (entries.length > 0) {
				break;
			}
			File parentDir = dir.getParentFile();
			long len = 0;
			if (msg != null) {
				len = dir.length();
			}

			deleteFile(dir, requireExists);
			dir = parentDir;
		}
	}

	public static boolean deleteQuietly(final File file) {
		try {
			return (deleteFile(file, false));
		} catch (java.lang.Throwable ignored) {
		}
		return (false);
	}

	/**
	 * With requireExists, a missing file gives false but other failures throw, e.g. a non-empty
	 * directory. Without it, every failure is a plain false.
	 */
	public static boolean deleteFile(final File file, final boolean requireExists) throws java.io.IOException {

		if (file == null) {
			return false;
		}

		boolean rc;
		if (requireExists) {
			try {
				Files.delete(file.toPath());
				rc = true;
			} catch (NoSuchFileException nfe) {
				rc = false;
			}
		} else {
			rc = file.delete();
		}
		return (rc);
	}

	public static boolean exists(final File file) {
		return (Files.exists(file.toPath()));
	}

	public static boolean moveFile(final File file, File dest) throws java.io.IOException {
		// Replaces an existing destination.
		return moveFile(file, dest, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Move a file to a new destination.
	 *
	 * @param src     source fileName to rename
	 * @param dest    destination fileName
	 * @param options move option, or null for none
	 * @return true; failures are thrown as IOException
	 */
	private static boolean moveFile(final File src, final File dest, final StandardCopyOption options) throws java.io.IOException {
		try {
			final Path srcPath = src.toPath();
			final Path destPath = dest.toPath();
			if (options == null) {
				Files.move(srcPath, destPath);
			} else {
				Files.move(srcPath, destPath, options);
			}
			return true;
		} catch (java.nio.file.NoSuchFileException nsfe) {
			if (!src.exists()) {

				final java.lang.String msg = "Move failed: cannot move " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " Source file " + src.getAbsolutePath()
						+ " does not exist.";
				throw new java.io.IOException(msg, nsfe);
			}
			File destFileParent = dest.getParentFile();
			if ((destFileParent != null) && destFileParent.exists()) {
				throw nsfe;
			} else {
				final java.lang.String msg = "Move failed: cannot move " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " Destination file " + dest.getAbsolutePath() + ". Parent path "
						+ (destFileParent == null ? "" : destFileParent.getAbsolutePath()) + " not found. Source still exists.";
				throw new java.io.IOException(msg, nsfe);
			}
		} catch (java.lang.Throwable t) {
			java.lang.String msg;
			if (exists(dest)) {
				if (exists(src)) {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. Both source and destination files exist.";
				} else {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath()
							+ " indicated a failure. The source file no longer exists, and the destination file does exist.";
				}
			} else {
				if (exists(src)) {
					msg = "Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. The destination does not exist.";
				} else {
					msg =
							"Move file " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + " indicated a failure. Both the source and destination files do not exist.";
				}

			}
			throw new java.io.IOException(msg, t);
		}
	}

	/** Return every part of the file name that follows a period, e.g. "a.tar.gz" gives "tar.gz" and "gz".
	 * Return null if the name has no period.
	 */
	public static java.util.List packageSegments(java.lang.String str) {

		if (str == null) {
			return (null);
		}

		java.lang.String fileName = str;
		int i = str.lastIndexOf('/');
		if (i != -1) {
			fileName = str.substring(i + 1);
		}

		java.lang.String className = fileName;
		if (className.endsWith(".")) {
			className = className.substring(0, className.length() - 1);
		}

		i = className.indexOf('.');
		if (i == -1) {
			return (null);
		}
		className = className.substring(i + 1);

		final java.util.List lst = new ArrayList();
		lst.add(className);
		int j = className.indexOf('.');
		while (j != -1) {
			className = className.substring(j + 1);
			lst.add(className);
			j = className.indexOf('.');
		}
		return (lst);
	}

	/** Get the fileName extension.  If no extension exists, or it is empty,
	 * then return null.
	 * @param str fileName name
	 * @return java.lang.String of extension without the period.
	 */
	public static java.lang.String extension(java.lang.String str) {

		if (str == null) {
			return (null);
		}

		int i = str.lastIndexOf('.');
		if (i == -1) {
			return (null);
		}

		java.lang.String s = str.substring(i + 1);
		if (s.length() == 0) {
			return (null);
		}

		return (s);
	}

	/** Return all characters after the final occurrence of a character
	 * If the character does not appear in the line, then return the original line.
	 */
	public static java.lang.String substringAfterLast(java.lang.String line, char ch) {

		if (line == null) {
			return (null);
		}

		int i = line.lastIndexOf(ch);
		if (i == -1) {
			return (line);
		}
		return (line.substring(i + 1));
	}

	/**
	 * Removes only the last extension, e.g. "a.tar.gz" gives "a.tar".
	 */
	public static java.lang.String stripExtension(java.lang.String str) {
		if (str == null) {
			return (null);
		}
		int i = str.lastIndexOf('.');
		if (i == -1) {
			return (str);
		}
		return (str.substring(0, i));
	}

	/**
	 * Recurses into directories, which are never counted themselves.
	 */
	public static int countMatching(final File file, final FileMatcher matcher) throws java.io.IOException {
		if (file.isDirectory()) {
			int matchCount = 0;
			final DirectoryStream<Path> stream = Files.newDirectoryStream(file.toPath());
			try {
				for (Path subfile : stream) {
					matchCount += countMatching(subfile.toFile(), matcher);
				}
			} finally {
				// Closed in finally so the handle is released even when a nested count throws.
				stream.close();
			}
			return matchCount;
		}
		// a file is counted when the matcher does not accept it
		return matcher.accept(file) ? 0 : 1;
	}

	/**
	 * Only setWritable decides the result. Rethrowing a Throwable compiles because the try body
	 * throws only unchecked exceptions.
	 */
	public static boolean makeAccessible(final File file, final boolean rethrowErrors) {
		try {
			// readable for everybody, writable only for the owner
			file.setReadable(true, false);
			return file.setWritable(true, true);
		} catch (java.lang.Throwable t) {
			if (rethrowErrors) {
				throw t;
			}
		}
		return false;
	}

	/**
	 * Make accessible this directory and its parent directories, stopping below the root directory.
	 *
	 * @param rootDir      root most directory, left unchanged
	 * @param dir          directory to make accessible
	 * @param ignoreErrors unused
	 */
	public static void makeAccessibleUpTo(final File rootDir, final File dir, final boolean ignoreErrors) {
		File curDir = dir;
		// Compares paths case-sensitively. rootDir itself is not changed, and errors are ignored.
		while ((curDir != null) && (!StringUtils.equalsNullSafe(rootDir.getAbsolutePath(), curDir.getAbsolutePath()))) {
			FileUtils.makeAccessible(curDir, false);
			curDir = curDir.getParentFile();
		}
	}

	public static boolean makeDirs(final File file) {
		return (file.mkdirs());
	}

	public static boolean makeParentDirs(final File file) {
		// mkdirs also returns false when the directories already exist.
		File parent = file.getParentFile();
		return (parent != null) && parent.mkdirs();
	}

	public static boolean makeDir(final File file) {
		return (file.mkdir());
	}

	public static long sizeOf(final File file) {
		return (file.length());
	}

	public static File[] listing(final File file) {
		return file.listFiles();
	}

	private static Character slash = new Character('/');

	public static java.lang.String normalizedPath(final File file) {
		return toForwardSlashes(file.getAbsolutePath());
	}

	/**
	 * On systems with a '/' separator the path comes back unchanged; elsewhere, e.g. "C:\a\b"
	 * becomes "C:/a/b".
	 */
	public static java.lang.String toForwardSlashes(final java.lang.String location) {
		if (location == null) {
			return null;
		}
		if (File.separatorChar == slash.charValue()) {
			// fast return
			return location;
		} else if (File.separatorChar == '\\') {
			return location.replace(File.separator, slash.toString());
		}
		return location.replace(File.separator, slash.toString());
	}

	/**
	 * Change the file to the requested unix mode. Each digit represents 3 bits: 1 for execute permission, 2 for write permission, 4 for read permission.
	 * Returns false once the file system is known not to support it.
	 */
	public static boolean setUnixMode(File file, int mode) throws java.io.IOException {
		boolean supported;
		if ((unixModeSupported != null) && (unixModeSupported.booleanValue() == false)) {
			supported = false;
		} else {
			try {
				Path filePath = file.toPath();

				Files.setAttribute(filePath, "unix:mode", mode);
				if (unixModeSupported == null) {
					unixModeSupported = Boolean.TRUE;
				}
				supported = true;
			} catch (UnsupportedOperationException uoe) {
				// failed only because File System does not support setting the request attribute. Make note to not try this again.
				unixModeSupported = Boolean.FALSE;
				supported = false;
			}
		}
		return supported;
	}

	/**
	 * Make all missing directories of the path and set the given unix mode on each directory created.
	 *
	 * @param dirFile file
	 * @param mode    mode
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public static void makeDirsWithMode(File dirFile, int mode) throws java.io.IOException {
		// Parents are created first, so each new directory gets the mode. Existing directories are
		// left alone, and a failed mkdir is silent.
		if (!dirFile.exists()) {
			File parent = dirFile.getParentFile();
			if (parent != null) {
				makeDirsWithMode(parent, mode);
			}
			boolean success = dirFile.mkdir();

			if (success) {
				setUnixMode(dirFile, mode);
			}
		}
	}

}
