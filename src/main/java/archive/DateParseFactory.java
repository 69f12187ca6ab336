/*
 * Factory registered as 'dateparse'; each create call constructs a new DateParse from the
 * arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DateParseFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'dateparse' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// DateParse needs at least one argument and sets its upper limit at Integer.MAX_VALUE.
		return new DateParse(args);
	}

	@Override
	public String getName() {
		return "dateparse";
	}

}
