/*
 * Evaluates a two-argument boolean query match. The first argument is the text to test and the
 * second is the query; both are turned into strings and passed to WordMatcher.parse and
 * WordMatcher.matches. A null value for either argument gives false.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Function to perform a boolean query match
 *
 */
public final class BooleanMatchFunction extends NamedFunction {

    public static final FunctionFactory FACTORY = new ContainsAllWordsFactory();

    /**
     * Construct a new NamedFunction instance.
     *
     * @param arguments
     *            the arguments list.
     * @throws NamedFunction.InvalidNumberOfArguments
     *             if the number of arguments is not two
     */
    public BooleanMatchFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, arguments);
        // Minimum and maximum are both 2, so any other argument count throws
        // InvalidNumberOfArguments when the function is built.
        checkArgumentCount(2, 2);
    }

    @Override
    public final Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException,
            MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError,
            XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {

        Object l1 = evaluateArgument(0);
        // If the first argument is null, this returns false before the second argument is
        // evaluated at all.
        if (l1 == null) {
            return false;
        }
        Object l2 = evaluateArgument(1);
        if (l2 == null) {
            return false;
        }

        // Both values go through toString, so a non-string result such as a number is matched by
        // its text.
        return WordMatcher.matches(l1.toString(),
                WordMatcher.parse(l2.toString()));

    }
}
