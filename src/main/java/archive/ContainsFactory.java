/*
 * Factory registered as 'contains', producing a new Contains function per create call.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'contains' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// The Contains constructor insists on exactly two arguments and otherwise throws
		// InvalidNumberOfArguments through this method.
		return new Contains(args);
	}

	@Override
	public String getName() {
		return "contains";
	}

}
