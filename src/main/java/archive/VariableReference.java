package archive;

import arc.function.parser.ExVariableNotFound;

/**
 * Implements a reference to a named variable in the current variable scope.
 */
public final class VariableReference implements Expression {

    private String name;

    public VariableReference(String name) {
        this.name = name;
    }

    @Override
    public final Object evaluate() {
        VariableScope scope = VariableScope.current();
        // With no current scope, the reference fails with ExVariableNotFound naming the variable.
        if (scope == null) {
            throw new ExVariableNotFound(name);
        }

        return scope.get(name, true);
    }

}
