package archive;

import java.io.IOException;

/**
 * Java archives (.jar), which are zip archives.
 */
public final class JarArchiveType implements OptionProvider {
	@Override
	public String[] getOptions() {
		return new String[] { "jar" };
	}

	@Override
	public String[] getNames() {
		return new String[] { "application/java-archive", "application/x-java-archive" };
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public ArchiveStream create(ByteSource src, HierarchicalName srcName, int srcSize) throws IOException {
		return new ZipArchiveType.Reader(src);
	}
}
