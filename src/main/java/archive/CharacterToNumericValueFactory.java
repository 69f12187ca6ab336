/*
 * Creates CharacterToNumericValue instances for calls named "character-to-numeric-value", handing
 * the argument list over unchanged; create passes on any InvalidNumberOfArguments from that
 * construction.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CharacterToNumericValueFactory implements FunctionFactory {

    @Override
    public final Expression create(List arguments) throws InvalidNumberOfArguments {
        return new CharacterToNumericValue(arguments);
    }

    @Override
    public final String getName() {
        return "character-to-numeric-value";
    }

}
