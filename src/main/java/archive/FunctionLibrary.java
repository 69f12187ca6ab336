package archive;

import java.util.Map;
import java.util.TreeMap;

/**
 * The functions an expression may call, by name. standard() holds every function of the
 * language; FunctionContext hands out the same library.
 */
public final class FunctionLibrary {

	private static final FunctionLibrary STANDARD = createStandard();

	private final Map<String, FunctionFactory> factories = new TreeMap<String, FunctionFactory>();

	public FunctionLibrary() {
	}

	public static FunctionLibrary standard() {
		return STANDARD;
	}

	private static FunctionLibrary createStandard() {
		FunctionLibrary lib = new FunctionLibrary();
		lib.register(CharacterToNumericValue.FACTORY);
		lib.register(CollectionFunction.FACTORY);
		lib.register(Contains.FACTORY);
		lib.register(BooleanMatchFunction.FACTORY);
		lib.register(ContainsAnyWords.FACTORY);
		lib.register(ContainsWord.FACTORY);
		lib.register(Count.FACTORY);
		lib.register(DataSizeFormat.FACTORY);
		lib.register(DataSizeParse.FACTORY);
		lib.register(DateFunction.FACTORY);
		lib.register(DateDifference.FACTORY);
		lib.register(DateExpression.FACTORY);
		lib.register(DateFormat.FACTORY);
		lib.register(DateParse.FACTORY);
		lib.register(EqualityChoose.factory);
		lib.register(Equals.factory);
		lib.register(Error.factory);
		lib.register(EscapeUri.factory);
		lib.register(Extension.factory);
		lib.register(Filter.factory);
		lib.register(Or.factory);
		lib.register(Pow.factory);
		lib.register(RegexGroup.factory);
		lib.register(Replace.factory);
		lib.register(YearExpression.FACTORY);
		return lib;
	}

	public void register(FunctionFactory factory) {
		factories.put(factory.getName(), factory);
	}

	/**
	 * The factory registered under the name, or null.
	 */
	public FunctionFactory factory(String name) {
		return factories.get(name);
	}

}
