/*
 * Factory registered as 'dateexpression'; each create call builds a new DateExpression from its
 * arguments.
 */
package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

final class DateExpressionFactory implements FunctionFactory {

	//	===========================================================================
	//	FUNCTION FACTORY
	//	===========================================================================

	//	=======================================================================
	/**
	 * Create an instance of a 'dateexpression' function expression.
	 *
	 */
	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		// DateExpression allows one or two arguments; any other count throws
		// InvalidNumberOfArguments out of this method.
		return new DateExpression(args);
	}

	@Override
	public String getName() {
		return "dateexpression";
	}

}
