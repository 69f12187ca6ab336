package archive;

import arc.function.NamedFunction;

/**
 * Evaluates each element as a function expression, yielding <code>null</code>
 * for any element whose evaluation fails.
 *
 */
public final class FunctionEvaluator implements PathQuery {

	//-----------------------------------------------------------------------------
	private static Object evaluate(Expression e) {
		// Every failure, including runtime errors, becomes null. A caller therefore cannot tell a
		// failed evaluation from one that returned null.
		try {
			return e.evaluate();
		} catch (java.lang.Throwable t) {
			return null;
		}
	}

	//-----------------------------------------------------------------------------
	/**
	 * Construct a {@link FunctionEvaluator}.
	 */
	//-----------------------------------------------------------------------------
	public FunctionEvaluator(NamedFunction e) {
	}

	//=============================================================================

	//-----------------------------------------------------------------------------
	/**
	 * Evaluates the given element as an expression.
	 */
	//-----------------------------------------------------------------------------
	@Override
	public Object evaluate(Object node) {
		// Elements must be Expression instances. Anything else throws ClassCastException here,
		// outside the try, so it is not turned into null.
		return evaluate((Expression) node);
	}
}
