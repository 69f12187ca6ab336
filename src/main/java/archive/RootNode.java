package archive;

/**
 * A path-map node standing for a document's root; replaces a DocumentNode when simplified.
 */
public class RootNode extends Node {
}
