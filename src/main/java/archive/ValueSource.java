package archive;

/**
 * Supplies a value on demand.
 */
interface ValueSource
{
    String value();
}
