package archive;

/**
 * Base of the functions of an expression language (e.g. the comparison operators of Equality).
 */
public abstract class ExpressionFunction {
}
