/*
 * Factory registered as 'contains-word'; each create call returns a new ContainsWord for the given
 * arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsWordFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'contains-word' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// ContainsWord requires exactly two arguments, and a wrong count escapes from here as
		// InvalidNumberOfArguments.
		return new ContainsWord(args);
	}

	@Override
	public String getName() {
		return "contains-word";
	}

}
