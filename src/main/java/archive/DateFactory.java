package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Factory registered under 'date'. Each create call returns a new DateFunction, which requires exactly
 * one argument.
 */
final class DateFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'date' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new DateFunction(args);
	}

	@Override
	public String getName() {
		return "date";
	}

}
