/*
 * Creates Extension instances for calls named "extension"; the single-argument rule is enforced by
 * the Extension constructor.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ExtensionFactory implements FunctionFactory {

    @Override
    public final Expression create(List arguments) throws InvalidNumberOfArguments {
        return new Extension(arguments);
    }

    @Override
    public final String getName() {
        return "extension";
    }

}
