package archive;

import java.io.File;

/**
 * Implementation to match files on a simple extension rule.
 */
public final class ExtensionFileFilter extends RecursiveFileSearch {

    private String extension;
    private boolean hasDot;
    private boolean caseSensitive;

    /**
     * Constructor
     */
    public ExtensionFileFilter(String name, boolean hasdot, boolean sensitive, int depth, String root, boolean raw, MetadataConverter convertor) {
    		super(raw);
        this.extension = name;
        this.hasDot = hasdot;
        this.caseSensitive = sensitive;
        this.maxDepth = depth;
        this.rootPath = root;
        this.converter = convertor;
    }

    /**
     * Matches a file named like the base file with its extension replaced by the configured one.
     * @param candidate The file to be tested.
     * @param baseFile The file containing the actual data.
     * @return - `true` when the `candidate` matches the filter.
     */
    @Override
    public final boolean accept(File candidate, File baseFile) {
        boolean result = false;
        if (candidate != null) {
            String baseName = baseFile.getName();
            if (baseName != null) {
                int n = baseName.lastIndexOf('.');
                // A dot at index 0 is kept, so a name like ".data" is not cut to empty.
                if (n > 0) {
                    baseName = baseName.substring(0, n);
                }
            }
            // Lowercased before matching, so a case-sensitive filter accepts only a lowercase
            // extension. Example: base "scan.TIF" with extension "XML" gives "scan.xml".
            String extension  = this.extension.toLowerCase();
            // A dot is added only when hasDot is false and the extension lacks one. Otherwise the
            // extension is used as given.
            if (this.hasDot == false) {
                if (extension.startsWith(".") == false) {
                    extension = "." + extension;
                }
            }
            String filename = baseName + extension;
            if (this.caseSensitive) {
                result = candidate.getName().equals(filename);
            } else {
                result = candidate.getName().equalsIgnoreCase(filename);
            }
        }
        return result;
    }
}
