package archive;

import java.io.File;

/**
 * A simple filter that matches files and folders by name (not by path)
 *
 */
public final class FileNameFilter extends RecursiveFileSearch {
    private String name;
    /**
     * exact holds the case-sensitivity flag. Only the last name segment is compared, so a matching
     * name at any depth is accepted.
     */
    private boolean exact;

    /**
     * Constructor
     *
     * @param name
     *            The name of the file or folder to match
     * @param caseSensitive
     *            If <pre>true</pre>, perform a case-sensitive match
     * @param maxDepth
     *            Maximum search depth
     * @param rootPath
     *            The root path to perform the search against
     * @param verbose
     *            If <pre>true</pre>, verbose logging is enabled
     * @param converter
     *            Converter passed on to the search
     */
    public FileNameFilter(String name, boolean caseSensitive, int maxDepth, String rootPath, boolean verbose,
            MetadataConverter converter) {
        super(verbose);
        this.name = name;
        this.exact = caseSensitive;
        this.maxDepth = maxDepth;
        this.rootPath = rootPath;
        this.converter = converter;
    }

    @Override
    public final boolean accept(File f, File rootSource) {
        if (f != null) {
            if (exact) {
                return f.getName().equals(this.name);
            } else {
                // equalsIgnoreCase ignores case on both sides, so the name given to the
                // constructor may use any case.
                return f.getName().equalsIgnoreCase(this.name.toLowerCase());
            }
        }
        return false;
    }
}
