/*
 * Factory registered as 'contains-any-words'; every create call returns a fresh ContainsAnyWords
 * bound to the given argument list.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class ContainsAnyWordsFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'contains-any-words' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// A list that does not hold exactly two arguments makes the constructor throw
		// InvalidNumberOfArguments from here.
		return new ContainsAnyWords(args);
	}

	@Override
	public String getName() {
		return "contains-any-words";
	}

}
