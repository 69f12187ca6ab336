package archive;

import java.io.File;
import java.util.List;

/**
 * Simple filter that matches a single file.
 *
 */

public final class SameFileFilter extends RecursiveFileSearch {
    /**
     * Constructor
     *
     * @param verbose
     *            If <pre>true</pre>, verbose logging is enabled
     * @param converter
     *            Converter passed on to the search
     */
    public SameFileFilter(boolean verbose, MetadataConverter converter) {
        super(verbose);
        // Depth 0 keeps the search on the given file itself.
        maxDepth = 0;
        this.converter = converter;
    }

    @Override
    public final List search(File folder, File parentOfFolder) {
        matches = null;
        // There is no traversal: the given file is added directly, and accept only approves the
        // root source itself.
        addMatch(folder);
        return (matches);
    }

    @Override
    public final boolean accept(File f, File rootSource) {
        if (f != null) {
            return (f.equals(rootSource));
        }
        return false;
    }
}
