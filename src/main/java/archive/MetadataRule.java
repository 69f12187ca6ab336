package archive;

import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.function.ExSyntaxError;
import arc.function.NamedFunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Metadata rule that that translects a file or folders path (or just the
 * name) into structured metadata (XML) according the specified rules/templates.
 *
 */

public final class MetadataRule {
    /**
     * Array of predefined metadata placeholder processors
     */
    private static final PlaceholderProcessor[] processors = {
            new IndexPlaceholderProcessor(), new CustomPlaceholderProcessor(),
            new LowerCasePlaceholderProcessor(), new DateFormatProcessor(), new FunctionPlaceholderProcessor()
    };
    private String regex;
    String template;
    /**
     * The format that <code>template</code> will be once it is formatted as a
     * parseable document
     */
    MetadataFormatParserFactory.Format format;

    /**
     * The {@link Pattern} compiled from <code>regex</code>
     */
    Pattern pattern = null;
    /**
     * If <pre>true</pre>, the metadata will be added directly to the collected
     * results. If <pre>false</pre>, metadata matched by this rule will be placed
     * as a child of a <pre>raw-xml</pre> {@link XmlElement} first.
     */
    boolean merge;
    /**
     * If <pre>true</pre>, the file path will be used as the matching string.
     * Otherwise, only the file name will be used.
     */
    boolean usePath;

    /**
     * Constructor
     *
     * @param regex
     *            The java regular expression that is used to switch-in the rule
     *            for a given file path
     * @param template
     *            The template used to generate the metadata (must be in the format
     *            specified by <code>format</code>
     * @param format
     *            The format of <code>template</code>
     * @param caseSensitive
     *            if <pre>true</pre> matching to <code>regex</code> is case sensitive
     * @param merge
     *            If <pre>true</pre>, the metadata will be added directly to the
     *            collected results. If <pre>false</pre>, metadata matched by this
     *            rule will be placed as a child of a <pre>raw-xml</pre>
     *            {@link XmlElement} first.
     * @param usePath
     *            If <pre>true</pre>, the file path will be used as the matching
     *            string. Otherwise, only the file name will be used.
     */
    public MetadataRule(String regex, String template, MetadataFormatParserFactory.Format format, boolean caseSensitive,
            boolean merge, boolean usePath) {
        this.regex = regex;
        this.template = template;
        this.format = format;
        this.merge = merge;
        this.usePath = usePath;
        if (caseSensitive) {
            // The pattern is compiled once per rule, so a malformed regular expression fails in
            // the constructor.
            this.pattern = Pattern.compile(this.regex);
        } else {
            this.pattern = Pattern.compile(this.regex, Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Search for matched regular expressions in <code>src</code> and apply them to
     * <code>template</code> to yield the final string
     *
     * @param src
     *            The (file) path that contains the regular expression groups that
     *            will be interpolated into the <code>template</code>
     * @param pattern
     *            The regular expression pattern that is used to match against
     *            <code>src</code>. The matched groups will be interpolated into the
     *            <code>template</code>
     * @param template
     *            The template that will receive regular expression group matches
     *            from <code>src</code> as well as other interpolation ,placeholders
     * @return A transformed version of <code>template</code>
     * @throws ExSyntaxError if a function placeholder cannot be compiled
     * @throws NamedFunction.InvalidNumberOfArguments if a function placeholder
     *             has a wrong number of arguments
     */
    public static String applyTemplate(String src, Pattern pattern, String template)
            throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        Matcher m = pattern.matcher(src);
        String newName = template;
        // find() takes the first match anywhere in src. If nothing matches, the template is
        // returned unchanged, placeholders included.
        if (m.find()) {
            // Groups run from 0 to groupCount inclusive, so {0} stands for the whole match. For
            // pattern "(\d+)_(\w+)", source "12_ABC" and template "<id>{1}</id><n>{2:lower}</n>",
            // the result is "<id>12</id><n>abc</n>".
            for (int i = 0; i <= m.groupCount(); i++) {
                // Group text is trimmed before substitution, so spaces captured at either end
                // never reach the output.
                String replacement = m.group(i) == null ? "" : m.group(i).trim();
                // Each group's text goes through every processor in array order, each receiving
                // the previous one's output. The forms {i}, {i:lower}, {i:date(...)} and
                // {i:function(...)} each need their exact syntax, so none of these consumes
                // another's placeholder.
                for (PlaceholderProcessor processor : processors) {
                    newName = processor.process(newName, src, i, replacement);
                }
            }
        }
        return newName;
    }

}
