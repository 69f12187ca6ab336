package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Builds CollectionFunction instances. The constructor checks the argument count, so create throws
 * for an empty list.
 */
final class CollectionFunctionFactory implements FunctionFactory {

    /**
     * Creates a new instance of {@link Expression}.
     *
     * @param arguments
     *            the {@link Expression} arguments list
     * @throws NamedFunction.InvalidNumberOfArguments arguments in expression
     */
    @Override
    public final Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
        return new CollectionFunction(arguments);
    }

    /**
     * @return the name of the function created by this factory
     */
    @Override
    public final java.lang.String getName() {
        // The name expressions use to call this function.
        return "collection";
    }
}
