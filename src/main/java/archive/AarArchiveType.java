package archive;

import java.io.IOException;

/**
 * The program's own archive format (.aar), read by ArchiveReader.
 */
public final class AarArchiveType implements OptionProvider {
	@Override
	public String[] getOptions() {
		return new String[] { "aar" };
	}

	@Override
	public String[] getNames() {
		return new String[] { "application/arc-archive" };
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public ArchiveStream create(ByteSource src, HierarchicalName srcName, int srcSize) throws IOException {
		return new ArchiveReader(src);
	}
}
