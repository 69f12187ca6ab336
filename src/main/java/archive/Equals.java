/*
 * Decides whether two evaluated arguments are equal and returns a Boolean. The static valuesEqual
 * holds the whole rule and is also called by EqualityChoose, so changing it changes both
 * functions. Nulls are settled first, then up to three comparisons are tried in turn until one is
 * able to compare the values.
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
 * Implements the following function:
 *
 * Syntax:
 * equals(expr-a, expr-b)
 *
 * Returns true if a is equal to b; otherwise returns false.
 */
public final class Equals extends BinaryFunction {

    public static final FunctionFactory factory = new EqualsFactory();

    /**
     * Returning null tells BinaryFunction.simplify to keep the call unchanged, so equals never
     * folds nested function calls into one expression.
     */
    @Override
    protected final Expression simplify(NamedFunction left, NamedFunction right) {
        return null;
    }

    public Equals(List arguments) throws InvalidNumberOfArguments {
        super(factory, arguments);

        checkArgumentCount(2, 2);
    }

    /**
     * Builds the call directly from two expressions; no count check is needed because the list
     * always holds exactly two.
     */
    public Equals(Expression expressionA, Expression expressionB) {
        super(factory, ValueUtil.toList(new Expression[] { expressionA, expressionB }));
    }

    @Override
    public final Object evaluate() throws ExNotHierarchicalId, ExInvalid, FunctionErrorException, MissingElementContextException, ExInvalidPathSyntax, ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object a = evaluateArgument(0);
        Object b = evaluateArgument(1);

        boolean result = valuesEqual(a, b);

        return result;
    }

    /**
     * Two nulls are equal, while one null against a non-null is unequal, so the comparators below
     * never receive null.
     */
    public static boolean valuesEqual(Object a, Object b) {
        if (a == null) {
            if (b == null) return true;
            return false;
        }

        if (b == null) {
            return false;
        }

        // Each comparison yields Integer.MIN_VALUE when it cannot compare the two values.
        int result = TypedComparison.compare(a, b);

        if (result == Integer.MIN_VALUE) {
            result = ValueUtil.compare(a, b);
            if (result == Integer.MIN_VALUE) {
                result = ValueUtil.compareFallback(a, b);
                if (result == Integer.MIN_VALUE) {
                    return false;
                }
            }
        }

        // Only an ordering of zero counts as equal; if all three comparisons give up, the values
        // are treated as unequal.
        if (result == 0) {
            return true;
        }

        return false;
    }
}
