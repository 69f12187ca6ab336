package archive;

/**
 * Interface for implementing selector pattern.
 */
public interface Filter2 {
    boolean test(Object subj);
}
