/*
 * Supplies Error instances for calls named "error", passing the argument list through so Error
 * checks the count.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ErrorFactory implements FunctionFactory {

    @Override
    public final Expression create(List arguments) throws InvalidNumberOfArguments {
        return new Error(arguments);
    }

    @Override
    public final String getName() {
        return "error";
    }

}
