/*
 * Factory registered as 'data.size.format'; each create call builds a new DataSizeFormat from the
 * argument list.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DataSizeFormatFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'data.size.format' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// DataSizeFormat accepts one or two arguments, and any other count throws
		// InvalidNumberOfArguments from this call.
		return new DataSizeFormat(args);
	}

	@Override
	public String getName() {
		return "data.size.format";
	}

}
