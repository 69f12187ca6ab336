package archive;

/**
 * A value an enumeration type can be matched against; ChoiceOption keeps one (unset by its
 * constructors) and compares it in equals.
 */
public abstract class Value {
}
