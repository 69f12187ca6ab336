package archive;

import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * This class represents functions of two arguments.
 */
public abstract class BinaryFunction extends NamedFunction {

    /**
     * Returns one expression that replaces both nested functions, or null to keep the call
     * unchanged.
     */
    protected abstract Expression simplify(NamedFunction left, NamedFunction right);

    /**
     * Construct the binary function.
     * 
     * @param functionFactory
     *            The factory that creates this function.
     * @param arguments
     *            The arguments.
     */
    public BinaryFunction(FunctionFactory functionFactory, List arguments) {
        super(functionFactory, arguments);
    }

    /**
     * If we've got two arguments each of which are functions eg A(C(),D()), we may hope to convert this
     * to a single expression; subclasses decide whether that is possible.
     */
    @Override
    protected final Expression simplify() throws InvalidNumberOfArguments {
        // The base simplification runs first and may already yield something other than a function
        // call, which is returned as is.
        Expression expression = super.simplify();

        if (!(expression instanceof NamedFunction)) {
            return expression;
        }

        NamedFunction function = (NamedFunction) expression;
        NamedFunction left = function.getNestedFunction(0);
        NamedFunction right = function.getNestedFunction(1);

        // Both arguments must be nested functions before there is anything to combine.
        if (left == null || right == null) {
            return expression;
        }

        Expression result = simplify(left, right);
        // Null means the subclass declined, so the simplified call stands.
        if (result == null) {
            return expression;
        }

        return result;
    }
}
