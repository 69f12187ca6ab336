/*
 * Supplies the function name "year" and builds a new YearExpression from each argument list passed
 * to create.
 */
package archive;

import arc.function.NamedFunction;

import java.util.List;

/**
 * Factory for the "year" function.
 * 
 */
final class YearFunction implements FunctionFactory {
	
	@Override
	public String getName() {
		return "year";
	}
	
	@Override
	public Expression create(List arguments) throws NamedFunction.InvalidNumberOfArguments {
		return new YearExpression(arguments);
	}
}
