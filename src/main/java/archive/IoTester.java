package archive;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The io tool: times writing a file of a given size and reading it back, through the timed file
 * streams, and prints the times and rates.
 */
public final class IoTester {
	private IoTester() {
	}

	public static void printUsage(PrintStream out) {
		out.println("Usage: io [-size <bytes>] [-bsize <bytes>] [-keep] <file>");
		out.println();
		out.println("  Writes <size> bytes (default 16MB; suffixes such as KB, MB allowed) to <file>, reads them back,");
		out.println("  and prints the time and rate of each. -bsize sets the I/O block size (default 65536).");
		out.println("  The file is deleted afterwards unless -keep is given.");
	}

	public static void run(String[] args) {
		long size = 16L * 1000 * 1000;
		int bsize = 65536;
		boolean keep = false;
		String path = null;
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-size") && i + 1 < args.length) {
					size = ByteSizes.parseSize(args[++i]);
				} else if (args[i].equals("-bsize") && i + 1 < args.length) {
					bsize = (int) ByteSizes.parseSize(args[++i]);
				} else if (args[i].equals("-keep")) {
					keep = true;
				} else if (path == null && !args[i].startsWith("-")) {
					path = args[i];
				} else {
					throw new IllegalArgumentException("Unexpected argument: " + args[i]);
				}
			}
			if (path == null || size < 0 || bsize <= 0) throw new IllegalArgumentException("Missing file");
		} catch (Throwable t) {
			System.err.println(t.getMessage());
			printUsage(System.err);
			System.exit(1);
			return;
		}
		File file = new File(path);
		try {
			long[] w = write(file, size, bsize);
			report("Write", w[0], w[1]);
			long[] r = read(file, bsize);
			report("Read", r[0], r[1]);
			if (r[0] != w[0]) throw new IOException("Read " + r[0] + " byte(s), expected " + w[0]);
		} catch (Throwable t) {
			System.err.println("io: error: " + t);
			System.exit(1);
		} finally {
			if (!keep) file.delete();
		}
	}

	private static void report(String what, long bytes, long nanos) {
		ElapsedTime t = ElapsedTime.fromMillis(nanos / 1000000L);
		double seconds = nanos / 1e9;
		System.out.println(what + ":");
		System.out.println("  Length:           " + bytes + " byte(s) (" + ByteSizes.formatSize(bytes) + ")");
		System.out.println("  Time:             " + t);
		System.out.println("  Rate:             " + ByteSizes.ratio(bytes, seconds) + " " + ByteSizes.formatRate(bytes, seconds));
	}

	/**
	 * @return bytes written and the nanoseconds spent in the writes (and the final sync).
	 */
	static long[] write(File file, long size, int bsize) throws IOException {
		TimingRecord rec = new TimingRecord(null);
		byte[] buf = new byte[bsize];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) i;
		}
		long total = 0, nanos = 0;
		TimedFileOutputStream out = new TimedFileOutputStream(file, rec);
		try {
			while (total < size) {
				int n = (int) Math.min(buf.length, size - total);
				out.write(buf, 0, n);
				nanos += rec.elapsed;
				total += n;
			}
			long t0 = Clock.nanoTime();
			out.getFD().sync();
			nanos += Clock.nanoTime() - t0;
		} finally {
			out.close();
		}
		return new long[] { total, nanos };
	}

	/**
	 * @return bytes read and the nanoseconds spent in the reads.
	 */
	static long[] read(File file, int bsize) throws IOException {
		TimingRecord rec = new TimingRecord(null);
		byte[] buf = new byte[bsize];
		long total = 0, nanos = 0;
		TimedFileInputStream in = new TimedFileInputStream(file, rec, null);
		try {
			int n;
			while ((n = in.read(buf, 0, buf.length)) > 0) {
				total += n;
				nanos += rec.elapsed;
			}
		} finally {
			in.close();
		}
		return new long[] { total, nanos };
	}
}
