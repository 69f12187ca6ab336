/*
 * Factory registered as 'dateformat'; each create call returns a new DateFormat built from the
 * argument list.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DateFormatFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'dateformat' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// DateFormat accepts one to three arguments, and any other count throws
		// InvalidNumberOfArguments from here.
		return new DateFormat(args);
	}

	@Override
	public String getName() {
		return "dateformat";
	}

}
