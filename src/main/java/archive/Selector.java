package archive;

/**
 * Interface for implementing selector pattern.
 */
public interface Selector {
    boolean test(Object subj);
}
