package archive;

import arc.streams.StreamCopy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An archive entry as listed (index, name, comment, length); also the fsplit tool, which splits a
 * file before each occurrence of a byte pattern and joins pieces back together.
 */
public class EntryInfo extends FileEntry {

	public EntryInfo(long index, String label, String title, long length) {
		super(index, (label == null || label.length() == 0) ? null : new SlashSeparatedName(label), title, length);
	}

	public static void printUsage(java.io.PrintStream out) {
		out.println("Usage: fsplit -split <file> -pattern <text> [-dir <output dir>]");
		out.println("       fsplit -join <output file> <piece> [<piece> ...]");
		out.println();
		out.println("  -split  Splits <file> before each occurrence of the pattern. The pieces are written");
		out.println("          as <name>.000, <name>.001, ... into the output dir (default: the file's dir).");
		out.println("  -join   Concatenates the pieces, in the order given, into <output file>.");
	}

	/**
	 * The fsplit application.
	 */
	public static void run(String[] args) {
		try {
			if (args.length >= 3 && args[0].equals("-join")) {
				List<File> pieces = new ArrayList<File>();
				for (int i = 2; i < args.length; i++) {
					pieces.add(new File(args[i]));
				}
				long n = join(pieces, new File(args[1]));
				System.out.println("Joined " + pieces.size() + " piece(s), " + n + " byte(s) into " + new File(args[1]).getAbsolutePath());
				return;
			}
			if (args.length >= 4 && args[0].equals("-split") && args[2].equals("-pattern")) {
				File src = new File(args[1]);
				File dir = src.getAbsoluteFile().getParentFile();
				if (args.length == 6 && args[4].equals("-dir")) {
					dir = new File(args[5]);
				} else if (args.length != 4) {
					throw new IllegalArgumentException("Unexpected argument: " + args[4]);
				}
				List<File> pieces = split(src, args[3].getBytes(StandardCharsets.UTF_8), dir);
				for (File f : pieces) {
					System.out.println(f.getAbsolutePath() + " " + f.length());
				}
				System.out.println("Split into " + pieces.size() + " piece(s)");
				return;
			}
			printUsage(System.err);
			System.exit(1);
		} catch (Throwable t) {
			System.err.println("fsplit: error: " + t.getMessage());
			System.exit(1);
		}
	}

	/**
	 * @return the offsets at which the pattern starts (an occurrence at 0 is not a boundary).
	 */
	static List<Long> boundaries(File src, byte[] pattern) throws IOException {
		List<Long> offsets = new ArrayList<Long>();
		Counting counting = new Counting(new BufferedInputStream(new FileInputStream(src), 65536));
		ByteSearcher searcher = new ByteSearcher(counting);
		try {
			while (searcher.find(pattern, 0, Long.MAX_VALUE)) {
				long start = counting.count - pattern.length;
				if (start > 0) offsets.add(start);
			}
		} finally {
			searcher.close();
		}
		return offsets;
	}

	/**
	 * Counts the bytes read and skipped through it.
	 */
	private static final class Counting extends FilterInputStream {
		long count;

		Counting(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b >= 0) count++;
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0) count += n;
			return n;
		}

		@Override
		public long skip(long n) throws IOException {
			long s = super.skip(n);
			count += s;
			return s;
		}
	}

	public static List<File> split(File src, byte[] pattern, File dir) throws IOException {
		if (!src.isFile()) throw new IOException("File not found: " + src.getAbsolutePath());
		if (pattern.length == 0) throw new IOException("Empty pattern");
		List<Long> cuts = boundaries(src, pattern);
		cuts.add(src.length());
		dir.mkdirs();
		List<File> pieces = new ArrayList<File>();
		Chunker chunker = new BufferedChunker(new CycleContext(src), 65536);
		try {
			long start = 0;
			for (long end : cuts) {
				File piece = new File(dir, src.getName() + String.format(".%03d", pieces.size()));
				OutputStream out = new FileOutputStream(piece);
				try {
					chunker.copy(start, end - start, out);
				} finally {
					out.close();
				}
				pieces.add(piece);
				start = end;
			}
		} finally {
			chunker.close();
		}
		return pieces;
	}

	public static long join(List<File> pieces, File dst) throws IOException {
		long total = 0;
		OutputStream out = new FileOutputStream(dst);
		try {
			for (File f : pieces) {
				InputStream in = new FileInputStream(f);
				try {
					total += StreamCopy.copy(in, out);
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		return total;
	}
}
