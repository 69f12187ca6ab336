package archive;

import arc.function.NamedFunction.InvalidNumberOfArguments;

import java.util.List;

/**
 * Factory registered under 'datedifference': the whole units from a date until now.
 */
final class DateDifferenceFactory implements FunctionFactory {

	@Override
	public Expression create(List args) throws InvalidNumberOfArguments {
		return new DateDifference(args);
	}

	@Override
	public String getName() {
		return "datedifference";
	}

}
