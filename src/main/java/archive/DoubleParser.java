/*
 * Gives ValueExpression.parse a ComparableParser that turns each string into a Double through
 * DoubleType.parseDouble.
 */
package archive;

final class DoubleParser implements ComparableParser {

    DoubleParser(final DoubleType type) {
    }

    @Override
    public Comparable parse(final String value) {
        return DoubleType.parseDouble(value);
    }

}
