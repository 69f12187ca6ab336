/*
 * Factory registered under the name 'contains-all-words'; each create call builds a new
 * BooleanMatchFunction from the parsed argument list.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAllWordsFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'contains-all-words' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// Any argument-count check in the constructor surfaces here as InvalidNumberOfArguments.
		return new BooleanMatchFunction(args);
	}

	@Override
	public String getName() {
		return "contains-all-words";
	}

}
