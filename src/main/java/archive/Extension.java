/*
 * Defines extension, which converts its one argument to a string and returns what
 * FileUtils.extension gives for that file name.
 */
package archive;

import arc.dtype.HierarchicalId.ExNotHierarchicalId;
import arc.dtype.XmlDocType.ExInvalid;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDoc.ExParseError;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Returns the extension of the named file.
 */
public final class Extension extends NamedFunction {

    public static final FunctionFactory factory = new ExtensionFactory();

    public Extension(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        // Exactly one argument is allowed, checked when the call is constructed.
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object obj = evaluateArgument(0);

        // A null argument yields the Boolean false, not a string, so callers testing the result
        // should allow for both types.
        if (obj == null)
            return false;

        // Non-string values are turned into names through toString before the extension is taken.
        String value = obj.toString();

        return FileUtils.extension(value);
    }

}
