package archive;

/**
 * Parses the text of a value into a Comparable of the value's type.
 */
public interface ComparableParser {

	Comparable parse(String s);

}
