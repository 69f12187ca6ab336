package arc.archive;

import archive.ContentEntry;
import archive.ArchiveInitializer;
import archive.ArchiveStream;
import archive.CycleContext;
import archive.DecryptTool;
import archive.FileUtils;
import archive.OptionProvider;
import archive.RandomAccessBuffer;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

/**
 * The aar tool: lists, extracts and creates archives. Listing and extracting take any registered
 * format (chosen by the file's extension); create writes the program's own format.
 */
public final class aar {
	private aar() {
	}

	public static void printUsage(PrintStream out) {
		out.println("Usage: aar -list <archive>");
		out.println("       aar -extract <archive> [<directory>]");
		out.println("       aar -create [-compress] <archive> <file or directory> [...]");
		out.println();
		out.println("  -list     Lists the entries: index, size (hex), size (decimal) and path.");
		out.println("  -extract  Extracts the entries into <directory> (default: the current directory).");
		out.println("  -create   Writes an archive (.aar) of the files and directories given, with paths");
		out.println("            relative to each argument's parent. -compress deflates the entries.");
		out.println("  Archive formats read: aar, zip, jar, tar, tar.gz/tgz.");
	}

	public static void main(String[] args) {
		try {
			ArchiveInitializer.registerArchives();
			if (args.length == 2 && args[0].equals("-list")) {
				ArchiveStream s = open(new File(args[1]));
				try {
					DecryptTool lister = new DecryptTool();
					s.writeEntries(lister);
					System.out.println("Total: " + lister.getFileCount() + " entry(s), " + lister.getTotalBytes() + " byte(s)");
				} finally {
					s.close();
				}
				return;
			}
			if ((args.length == 2 || args.length == 3) && args[0].equals("-extract")) {
				File dir = new File(args.length == 3 ? args[2] : ".");
				dir.mkdirs();
				long n = ContentEntry.extract(open(new File(args[1])), dir, true, false, false, false, null, true);
				System.out.println("Extracted " + n + " file(s) to " + dir.getAbsolutePath());
				return;
			}
			if (args.length >= 3 && args[0].equals("-create")) {
				boolean compress = args[1].equals("-compress");
				int first = compress ? 2 : 1;
				if (args.length < first + 2) {
					usageExit();
				}
				File archive = new File(args[first]);
				long n = create(archive, compress, args, first + 1);
				System.out.println("Created " + archive.getAbsolutePath() + " with " + n + " entry(s)");
				return;
			}
			usageExit();
		} catch (Throwable t) {
			System.err.println("aar: error: " + t.getMessage());
			System.exit(1);
		}
	}

	private static void usageExit() {
		printUsage(System.err);
		System.exit(1);
	}

	/**
	 * Opens the archive with the format its extension names.
	 */
	public static ArchiveStream open(File file) throws Exception {
		if (!file.isFile()) throw new Exception("File not found: " + file.getAbsolutePath());
		List<String> exts = FileUtils.packageSegments(file.getName());
		if (exts != null) {
			for (String ext : exts) {
				OptionProvider f = ArchiveRegistry.forExtension(ext);
				if (f != null) return ArchiveRegistry.open(new CycleContext(file), f);
			}
		}
		throw new Exception("Not a known archive type: " + file.getName());
	}

	private static long create(File archive, boolean compress, String[] args, int from) throws Exception {
		RandomAccessBuffer writer = new RandomAccessBuffer(archive, compress ? 4096 : 0);
		long[] count = new long[1];
		try {
			for (int i = from; i < args.length; i++) {
				File f = new File(args[i]).getAbsoluteFile();
				if (!f.exists()) throw new Exception("File not found: " + f.getPath());
				add(writer, f, f.getName(), count);
			}
			writer.reset();
		} catch (Throwable t) {
			writer.cancel();
			archive.delete();
			throw t;
		}
		return count[0];
	}

	private static void add(RandomAccessBuffer writer, File f, String path, long[] count) throws Exception {
		if (f.isDirectory()) {
			File[] files = FileUtils.listing(f);
			if (files == null || files.length == 0) {
				writer.begin("//DIRECTORY//", path + "/", 0);
				writer.closeStream();
				count[0]++;
				return;
			}
			for (File c : files) {
				add(writer, c, path + "/" + c.getName(), count);
			}
			return;
		}
		CycleContext in = new CycleContext(f);
		try {
			writer.write(null, path, in);
		} finally {
			in.close();
		}
		count[0]++;
	}
}
