package archive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tar archives (POSIX ustar, with GNU long names), read sequentially.
 */
public final class TarArchiveType implements OptionProvider {
	@Override
	public String[] getOptions() {
		return new String[] { "tar" };
	}

	@Override
	public String[] getNames() {
		return new String[] { "application/x-tar" };
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public ArchiveStream create(ByteSource src, HierarchicalName srcName, int srcSize) throws IOException {
		return new Reader(src, src);
	}

	/**
	 * Reads 512-byte tar headers; regular files and directories are returned as entries, other
	 * kinds (links, devices) are skipped.
	 */
	static final class Reader extends ZipArchiveType.Sequential {
		private final InputStream in;
		private final ByteSource source;
		private final byte[] header = new byte[512];
		private BoundedInputStream current;
		private long padding;

		Reader(InputStream in, ByteSource source) {
			this.in = in;
			this.source = source;
		}

		@Override
		public EntrySource getNextEntry(boolean skipDirs) throws IOException {
			String longName = null;
			while (true) {
				if (current != null) {
					StreamUtils.skip(in, current.remaining() + padding);
					current = null;
				}
				int n = 0;
				while (n < 512) {
					int r = in.read(header, n, 512 - n);
					if (r < 0) break;
					n += r;
				}
				if (n < 512 || isZero(header)) return null;
				String name = text(0, 100);
				long size = octal(124, 12);
				char type = (char) header[156];
				if ("ustar".equals(text(257, 5)) && header[345] != 0) {
					name = text(345, 155) + "/" + name;
				}
				if (longName != null) {
					name = longName;
					longName = null;
				}
				current = new BoundedInputStream(in, size);
				padding = (512 - (size % 512)) % 512;
				if (type == 'L') {
					byte[] b = new byte[(int) size];
					StreamUtils.readFully(current, b, 0, b.length);
					longName = new String(b, StandardCharsets.UTF_8).replace("\0", "");
					continue;
				}
				if (type == '5') {
					if (skipDirs) continue;
					if (!name.endsWith("/")) name += "/";
					count++;
					return new ContentEntry(name, null, false, new ContentStream(current), 0);
				}
				if (type == '0' || type == 0 || type == '7') {
					count++;
					return new ContentEntry(name, null, false, new ContentStream(current), size);
				}
			}
		}

		private static boolean isZero(byte[] b) {
			for (byte x : b) {
				if (x != 0) return false;
			}
			return true;
		}

		private String text(int off, int len) {
			int end = off;
			while (end < off + len && header[end] != 0) end++;
			return new String(header, off, end - off, StandardCharsets.UTF_8);
		}

		private long octal(int off, int len) {
			long v = 0;
			for (int i = off; i < off + len; i++) {
				int c = header[i];
				if (c == 0 || c == ' ') {
					if (v > 0) break;
					continue;
				}
				v = v * 8 + (c - '0');
			}
			return v;
		}

		@Override
		public void close() throws IOException {
			in.close();
			source.close();
		}
	}
}
