package archive;

/**
 * Turns metadata text into an element.
 */
public interface MetadataParser {
    XmlElement parse(String text);
}
