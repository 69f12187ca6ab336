package archive;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A filer that matches a file or folder by reconstructing a canonical name and
 * then performing the match on the derived name
 *
 */

public final class TemplateNameFilter extends RecursiveFileSearch {

    private Pattern pattern = null;
    private boolean caseSensitive = false;
    private String template = null;

    /**
     * Constructor.
     *
     * @param pattern
     *            pattern to match (regular expression)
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
     * @param template
     *            Regular expression replacement template that canonicalizes the
     *            file name.
     */
    public TemplateNameFilter(String pattern, boolean caseSensitive, int maxDepth, String rootPath, boolean verbose,
            MetadataConverter converter, String template) {
        super(verbose);
        this.caseSensitive = caseSensitive;
        // The case flag is fixed when the pattern is compiled, so it governs both the overall
        // match and the group extraction in applyTemplate.
        if (this.caseSensitive) {
            this.pattern = Pattern.compile(pattern);
        } else {
            this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        }
        this.template = template;
        this.maxDepth = maxDepth;
        this.rootPath = rootPath;
        this.converter = converter;
    }

    @Override
    public final boolean accept(File f, File rootSource) throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        if (f == null) {
            return false;
        }
        // With no template, the pattern is matched directly against the name of the file under
        // test.
        if (StringUtils.isEmpty(this.template)) {
            if (this.verbose) {
                System.out.println("\t\tComparing: '" + f.getName() + "' to '" + this.pattern + "'"
                        + (this.caseSensitive ? "(Case Sensitive)" : ""));
            }
            Matcher m = this.pattern.matcher(f.getName());
            return (m.matches());
        } else {
            // With a template, the pattern is matched against the search root's name, not the
            // candidate's, and the template derives the name a companion file must have. For
            // example, pattern "(\w+)\.raw", template "{1}.xml" and root "scan.raw" give
            // "scan.xml", so only a file named "scan.xml" is accepted.
            String src = rootSource.getName();
            Matcher m = this.pattern.matcher(src);
            if (m.matches()) {
                String newName = MetadataRule.applyTemplate(src, this.pattern, this.template);
                if (this.verbose) {
                    System.out.println("\t\tComparing: '" + f.getName() + "' with '" + newName + "' from '"
                            + this.pattern + "'" + (this.caseSensitive ? "(Case Sensitive)" : "")
                            + " with template '" + this.template + "'" + " applied to '" + src + "'");
                }

                // The derived name is compared with the candidate's name under the same case rule
                // as the pattern.
                if (this.caseSensitive) {
                    return StringUtils.equalsNullSafe(f.getName(), newName);
                } else {
                    return StringUtils.equalsIgnoreCaseNullSafe(f.getName(), newName);
                }
            } else {
                // Does not match overall pattern
                return (false);
            }
        }
    }
}
