/*
 * Factory registered as 'count', creating a new Count expression on each call.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class CountFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'count' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// Count accepts exactly one argument; any other count makes its constructor throw
		// InvalidNumberOfArguments out of this method.
		return new Count(args);
	}

	@Override
	public String getName() {
		return "count";
	}

}
