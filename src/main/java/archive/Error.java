/*
 * Defines the error function, which evaluates its single argument and aborts evaluation by
 * throwing a FunctionErrorException whose message is that value's string form.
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
 * Throws an error.
 */
public final class Error extends NamedFunction {

    public static final FunctionFactory factory = new ErrorFactory();

    /**
     * Exactly one argument is accepted; any other count fails here with InvalidNumberOfArguments
     * rather than at evaluation.
     */
    public Error(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        checkArgumentCount(1, 1);
    }

    /**
     * Never returns normally: every call ends in a thrown exception, so callers see a function
     * error instead of a value.
     */
    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object a = evaluateArgument(0);
        throw new FunctionErrorException(a.toString());
    }

}
