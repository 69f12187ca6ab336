/*
 * Factory registered as 'data.size.parse'; every create call returns a new DataSizeParse
 * expression.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DataSizeParseFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'data.size.parse' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// DataSizeParse requires exactly one argument, so any other count throws
		// InvalidNumberOfArguments from here.
		return new DataSizeParse(args);
	}

	@Override
	public String getName() {
		return "data.size.parse";
	}

}
