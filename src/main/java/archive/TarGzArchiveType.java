package archive;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip-compressed tar archives (.tar.gz, .tgz).
 */
public final class TarGzArchiveType implements OptionProvider {
	@Override
	public String[] getOptions() {
		return new String[] { "tar.gz", "tgz" };
	}

	@Override
	public String[] getNames() {
		return new String[] { "application/x-gtar", "application/x-compressed-tar" };
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public ArchiveStream create(ByteSource src, HierarchicalName srcName, int srcSize) throws IOException {
		return new TarArchiveType.Reader(new GZIPInputStream(src, 65536), src);
	}
}
