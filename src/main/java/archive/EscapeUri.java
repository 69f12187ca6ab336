/*
 * Defines escape-uri, which takes one argument, converts it to a string and returns the result of
 * UrlCodec.encode on that string.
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

public final class EscapeUri extends NamedFunction {

    public static final FunctionFactory factory = new EscapeUriFactory();

    public EscapeUri(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        // A single argument is required; any other count is rejected when the call is built.
        checkArgumentCount(1, 1);
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object obj = evaluateArgument(0);

        // A null argument passes through as null instead of being encoded, so absent values stay
        // absent.
        if (obj == null)
            return null;

        // Non-string values such as numbers are encoded through their toString form.
        String value = obj.toString();

        return UrlCodec.encode(value);
    }

}
