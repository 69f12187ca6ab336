package arc.file.matching.metadata;

/**
 * The formats metadata templates and literals are written in; archive.MetadataParsers gives the
 * parser of each.
 */
public final class MetadataFormatParserFactory {
    /** SHELL: the shell's element syntax (":name value :parent < :child value >"); XML: XML text. */
    public enum Format { SHELL, XML }

    private MetadataFormatParserFactory() {
    }
}
