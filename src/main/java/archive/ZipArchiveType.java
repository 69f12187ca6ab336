package archive;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip archives, read with the JDK's ZipInputStream.
 */
public final class ZipArchiveType implements OptionProvider {
	@Override
	public String[] getOptions() {
		return new String[] { "zip" };
	}

	@Override
	public String[] getNames() {
		return new String[] { "application/zip", "application/x-zip-compressed" };
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public ArchiveStream create(ByteSource src, HierarchicalName srcName, int srcSize) throws IOException {
		return new Reader(src);
	}

	/**
	 * An archive read front to back: not seekable, its position is the count of entries read.
	 */
	abstract static class Sequential extends ArchiveStream {
		protected long count;

		@Override
		public boolean isSeekable() {
			return false;
		}

		/**
		 * The number of entries read so far, i.e. the index of the next one (as ArchiveReader
		 * counts, which ArchiveStream.getEntry relies on).
		 */
		@Override
		public long getPosition() {
			return count;
		}
	}

	/**
	 * Sequential reader of zip entries; each entry's content is read from the zip stream itself.
	 */
	static final class Reader extends Sequential {
		private final ByteSource source;
		private final ZipInputStream zip;

		Reader(ByteSource source) {
			this.source = source;
			this.zip = new ZipInputStream(source);
		}

		@Override
		public EntrySource getNextEntry(boolean skipDirs) throws IOException {
			ZipEntry e;
			do {
				e = zip.getNextEntry();
			} while (e != null && skipDirs && e.isDirectory());
			if (e == null) return null;
			count++;
			// sizes written after the data (as jar does) are known once the entry is read
			if (e.getSize() < 0)
				return new ZipStreamEntry(e, new ByteArrayData(zip.readAllBytes()));
			return new ZipStreamEntry(e, new BoundedInputStream(zip, -1));
		}

		@Override
		public void close() throws IOException {
			zip.close();
			source.close();
		}
	}
}
