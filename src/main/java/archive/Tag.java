package archive;

/**
 * Marker interface with no members.
 */
public interface Tag {
}

/*EOF*/
