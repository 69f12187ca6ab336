/*
 * Creates EscapeUri instances for calls named "escape-uri"; the argument count is validated by the
 * EscapeUri constructor.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class EscapeUriFactory implements FunctionFactory {

    @Override
    public final Expression create(List arguments) throws InvalidNumberOfArguments {
        return new EscapeUri(arguments);
    }

    @Override
    public final String getName() {
        return "escape-uri";
    }

}
