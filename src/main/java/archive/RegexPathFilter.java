package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Filter that will recursively list all files and folders if the specified
 * patter matches their full path.
 */
public final class RegexPathFilter extends RecursiveFileSearch {
    /**
     * expression is read only on the literal branch of accept; compiled stays null when regex is
     * false and is read only on the regex branch.
     */
    private String expression;
    private boolean regex;
    private String basePath;
    private Pattern compiled = null;
    private boolean caseSensitive;

    /**
     * Constructor
     *
     * @param expr
     *            Expression to match against the path relative to the search base
     * @param isRegEx
     *            If <pre>true</pre>, <code>expr</code> is a regular expression. If
     *            <pre>false</pre>, <code>expr</code> is compared literally to the
     *            path.
     * @param cs
     *            If <pre>true</pre>, the matching of <code>expr</code> is case
     *            sensitive.
     * @param maxDepth
     *            Maximum search depth
     * @param rootPath
     *            The root path to perform the search against
     * @param verbose
     *            If <pre>true</pre>, verbose logging is enabled
     * @param converter
     *            Converter passed on to the search
     */
    public RegexPathFilter(String expr, boolean isRegEx, boolean cs, int maxDepth, String rootPath, boolean verbose,
            MetadataConverter converter) {
        super(verbose);
        this.expression = expr;
        this.regex = isRegEx;
        this.caseSensitive = cs;
        this.basePath = null;
        // The pattern is compiled once here, so an invalid regular expression fails at
        // construction instead of on the first file.
        if (this.regex) {
            if (!this.caseSensitive) {
                this.compiled = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
            } else {
                this.compiled = Pattern.compile(expr);
            }
        }
        this.maxDepth = maxDepth;
        this.rootPath = rootPath;
        this.converter = converter;
    }

    @Override
    public final List search(File folder, File parentOfFolder)
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax,
            XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException,
            ParserConfigurationException, SAXException {

        // basePath is the prefix removed from every candidate path in accept. A directory is its
        // own base; for a file, the "/name" segment is removed so the base is its containing
        // directory.
        if (folder.isDirectory()) {
            this.basePath = FileUtils.normalizedPath(folder);
        } else {
            String path = FileUtils.normalizedPath(folder);
            int idx = path.lastIndexOf("/" + folder.getName());
            this.basePath = idx >= 0 ? path.substring(0, idx) : path;
        }
        // Results of a previous call are dropped before the new search fills matches.
        this.matches = null;
        searchFolder(folder, parentOfFolder);
        return (this.matches);
    }

    @Override
    public final boolean accept(File f, File rootSource) {
        if (f != null) {
            // Removing basePath leaves the path relative to the base, with its leading separator.
            // For example, with base "/data/in" and a file at "/data/in/a/b.txt" the text matched
            // is "/a/b.txt", so expressions must allow for that slash.
            String pathForMatch = FileUtils.normalizedPath(f).replace(basePath, "");
            String expr = this.expression;
            if (this.regex) {
                if (verbose) {
                    System.out.println("\t\tComparing: '" + pathForMatch + "' to '" + this.compiled + "'"
                            + (this.caseSensitive ? "(Case Sensitive)" : ""));
                }
                Matcher m = this.compiled.matcher(pathForMatch);
                // matches() requires the whole relative path to match, not just a substring.
                return (m.matches());
            } else {
                if (verbose) {
                    System.out.println("\t\tComparing: '" + pathForMatch + "' to '" + this.expression + "'"
                            + (this.caseSensitive ? "(Case Sensitive)" : ""));
                }
                if (this.caseSensitive) {
                    return expr.equals(pathForMatch);
                } else {
                    return expr.equalsIgnoreCase(pathForMatch);
                }
            }
        }
        return false;
    }
}
