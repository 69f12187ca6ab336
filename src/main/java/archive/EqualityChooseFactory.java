/*
 * Creates EqualityChoose instances for calls named "equalitychoose"; the EqualityChoose
 * constructor requires at least three arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class EqualityChooseFactory implements FunctionFactory {

    @Override
    public final Expression create(List arguments) throws InvalidNumberOfArguments {
        return new EqualityChoose(arguments);
    }

    @Override
    public final String getName() {
        return "equalitychoose";
    }

}
