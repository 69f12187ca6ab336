package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Creates the function expression registered under a name.
 */
public interface FunctionFactory {

	Expression create(List arguments) throws InvalidNumberOfArguments;

	String getName();

}
