package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.List;

/**
 * Variable-argument function <pre>collection</pre> that evaluates to its
 * arguments.
 *
 */
public final class CollectionFunction extends NamedFunction {

    /**
     * Shared factory whose name is "collection".
     */
    public static final FunctionFactory FACTORY = new CollectionFunctionFactory();

    /**
     * Construct a new NamedFunction instance.
     *
     * @param arguments
     *            the arguments list.
     * @throws NamedFunction.InvalidNumberOfArguments
     *             if no argument is given
     */
    public CollectionFunction(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        super(FACTORY, arguments);
        // At least one argument is required, with no practical upper bound.
        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public final Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Evaluates to the evaluated arguments themselves, with no further processing.
        return evaluateArguments();
    }
}
