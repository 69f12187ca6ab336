package archive;

/**
 * A string filter is offered a sequence of strings, each with its index.
 */
public interface StringFilter {

    /**
     * Offers a candidate string to the filter.
     *
     * @param candidate The candidate string.
     *
     * @param globalIndex The index of the string.
     */
    boolean accept(String candidate, int globalIndex);
}
