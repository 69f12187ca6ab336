package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A Filter that applies a boolean function to a folder or file in order to
 * determine if it is acceptable.
 *
 */
public final class ScopedExpressionFilter extends RecursiveFileSearch {

    private String expression = null;

    /**
     * Constructor
     *
     * @param expression
     *            boolean function that is used to determine if a file
     *            is accepted by this filter
     * @param maxDepth
     *            Maximum search depth
     * @param rootPath
     *            The root path to perform the search against
     * @param verbose
     *            If <pre>true</pre>, verbose logging is enabled
     * @param converter
     *            Converter passed on to the search
     */
    public ScopedExpressionFilter(String expression, int maxDepth, String rootPath, boolean verbose,
            MetadataConverter converter) {
        super(verbose);
        this.expression = expression;
        this.maxDepth = maxDepth;
        this.rootPath = rootPath;
        this.converter = converter;
    }

    @Override
    public final boolean accept(File f, File rootSource)
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException,
            MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax,
            XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException,
            ParserConfigurationException, SAXException {
        // A null file is rejected before rootSource is read.
        if (f == null) {
            return false;
        }
        // The expression is compiled on every call, so a syntax error surfaces on the first file
        // checked rather than at construction.
        Expression e = FunctionCompiler.compile(this.expression, FunctionLibrary.standard());
        VariableScope scope = new VariableScope();
        // These four variables are all the expression can refer to: the name and normalized path
        // of the search root and of the file under test.
        scope.set("source.name", rootSource.getName());
        scope.set("source.path", FileUtils.normalizedPath(rootSource));
        scope.set("current.name", f.getName());
        scope.set("current.path", FileUtils.normalizedPath(f));

        // setCurrent returns the scope it replaces. That scope is restored in the finally block,
        // so an exception from evaluate cannot leave this file's scope installed.
        VariableScope previousScope = VariableScope.setCurrent(scope);
        if (this.verbose) {
            System.out.println("\t\tComparing: '" + f.getName() + "' to '" + this.expression + "' with scope "
                    + scope.toString());
        }
        try {
            Object r = e.evaluate();
            return EffectiveBoolean.valueOf(r);
        } finally {
            VariableScope.setCurrent(previousScope);
        }

    }
}
