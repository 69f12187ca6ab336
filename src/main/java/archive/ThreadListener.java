package archive;

/**
 * Told about a pooled thread's life.
 */
public interface ThreadListener {
}
