package arc.archive;

import archive.ArchiveStream;
import archive.ByteSource;
import archive.CycleContext;
import archive.HierarchicalName;
import archive.OptionProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The archive formats known to the program, looked up by file extension, MIME name or format.
 * Registering the same format (class) again has no effect.
 */
public final class ArchiveRegistry {
	private static final List<OptionProvider> formats = new ArrayList<OptionProvider>();

	private ArchiveRegistry() {
	}

	public static synchronized void register(OptionProvider format) {
		for (OptionProvider f : formats) {
			if (f.getClass() == format.getClass()) return;
		}
		formats.add(format);
	}

	/**
	 * @return the format for a file extension such as "zip" or "tar.gz" (case ignored), or null.
	 */
	public static synchronized OptionProvider forExtension(String extension) {
		if (extension == null) return null;
		for (OptionProvider f : formats) {
			for (String e : f.getOptions()) {
				if (e.equalsIgnoreCase(extension)) return f;
			}
		}
		return null;
	}

	/**
	 * @return the format for a MIME name (case ignored), or null.
	 */
	public static synchronized OptionProvider forName(String name) {
		if (name == null) return null;
		for (OptionProvider f : formats) {
			for (String n : f.getNames()) {
				if (n.equalsIgnoreCase(name)) return f;
			}
		}
		return null;
	}

	/**
	 * @param type a format, a MIME name (HierarchicalName, String or any object whose text is one),
	 *             or an extension
	 * @return the format, or null.
	 */
	public static OptionProvider forType(Object type) {
		if (type == null) return null;
		if (type instanceof OptionProvider) return (OptionProvider) type;
		String name = (type instanceof HierarchicalName) ? ((HierarchicalName) type).getName() : type.toString();
		OptionProvider f = forName(name);
		return f != null ? f : forExtension(name);
	}

	public static boolean supports(Object type) {
		return forType(type) != null;
	}

	/**
	 * Opens the archive file with the given format.
	 */
	public static ArchiveStream open(File file, HierarchicalName type) throws IOException {
		return open(new CycleContext(file), (Object) type);
	}

	/**
	 * Opens the archive held by the source with the given format.
	 */
	public static ArchiveStream open(ByteSource source, Object type) throws IOException {
		OptionProvider f = forType(type);
		if (f == null) throw new IOException("Unsupported archive type: " + type);
		HierarchicalName name = (type instanceof HierarchicalName) ? (HierarchicalName) type : null;
		return f.create(source, name, -1);
	}
}
