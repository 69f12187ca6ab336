package archive;

/**
 * Where callers ask for the functions to compile against: both forms give the standard library.
 */
public final class FunctionContext {

	private FunctionContext() {
	}

	public static FunctionLibrary defaultContext() {
		return FunctionLibrary.standard();
	}

	public static FunctionLibrary create() {
		return FunctionLibrary.standard();
	}

}
