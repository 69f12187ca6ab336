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
 * Implements the following function:
 * 
 * Syntax:
 * equalitychoose(expr-a, expr-b0, expr-v0 [, expr-bn, expr-vn] *
 * [, expr-default ])
 * 
 * Returns the first "expr-vi" for which "expr-a" is equal to "expr-bi", otherwise if expr-default
 * is specified "expr-default" is returned, otherwise the empty sequence is returned.
 */
public final class EqualityChoose extends NamedFunction {

    /**
     * Single factory shared by every instance; it supplies the function name "equalitychoose".
     */
    public static final FunctionFactory factory = new EqualityChooseFactory();

    public EqualityChoose(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        // At least three arguments are needed: the value, then one comparand and its result.
        checkArgumentCount(3, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        int argumentCount = getArgumentCount();
        // Number of comparand/result pairs. With 4 arguments n is 1 and the last is the default;
        // with 5, n is 2 and there is no default.
        int n = (argumentCount - 1) / 2;

        Object a = evaluateArgument(0);

        // If we've got an even number of arguments, then we have a default value to return (the last argument)

        Object result = (argumentCount%2 == 1)
                ? null
                : evaluateArgument(argumentCount-1);

        // Go through "b" and "v" pairs and return the first "v" with "b" == "a".

        for (int ii = 1; ii < n<<1; ii += 2) {
            // Comparands are evaluated in order, and each result only when its comparand matches.
            Object b = evaluateArgument(ii);

            // Null matches only null.
            if (Equals.valuesEqual(a, b)) {
                return evaluateArgument(ii+1);
            }
        }

        return result;
    }
}
