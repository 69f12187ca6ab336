package archive;

/**
 * A path-map node standing for a whole document.
 */
public class DocumentNode extends Node {
}
