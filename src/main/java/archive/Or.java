/*
 * Defines or, which evaluates its arguments left to right and returns true as soon as one is
 * effectively true by EffectiveBoolean.isTrue, otherwise false.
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
 * Returns false if all arguments are false; true otherwise.
 */
public final class Or extends NamedFunction {

    public static final FunctionFactory factory = new OrFactory();

    public Or(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        // At least two arguments are required, with no upper bound.
        checkArgumentCount(2, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        int n = getArgumentCount();

        for (int ii = 0; ii < n; ++ii) {
            Object a = evaluateArgument(ii);
            boolean result = EffectiveBoolean.isTrue(a);

            // Returning here short-circuits: in or(a, b, c), if b is effectively true then c is
            // never evaluated, so an error or a costly expression placed there is skipped.
            if (result) {
                return true;
            }
        }

        // Reached only when every argument was evaluated and none was true.
        return false;
    }

}
