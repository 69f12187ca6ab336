package archive;

import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata collector that collects embedded metadata from a file
 *
 */

public final class MetadataFormatCollector implements FileCollector {

    private String text;
    private MetadataFormatParserFactory.Format format;
    private boolean raw;

    /**
     * Constructor
     *
     * @param text
     *            The text to parse into into metadata
     * @param format
     *            The format of <code>text</code>
     * @param raw
     *            If <pre>false</pre>, the results of the metadata parse will be added
     *            to a parent element named <pre>raw-xml</pre>. If <pre>true</pre> the
     *            results of the metadata parse will be added as-is.
     */
    public MetadataFormatCollector(String text, MetadataFormatParserFactory.Format format, boolean raw) {
        // The text is fixed at construction, so collect yields the same metadata whatever path and
        // rootSource are passed.
        this.text = text;
        this.format = format;
        this.raw = raw;
    }

    @Override
    public final List collect(File path, File rootSource) {
        // Missing text or format yields null; a parse that returns null yields an empty list
        // instead.
        if (this.text != null && this.format != null) {
            List l = new ArrayList();
            MetadataParser parser = MetadataParsers.forFormat(this.format);
            XmlElement e = parser.parse(this.text);
            if (e != null) {
                // When raw is true the parsed element is added as-is; when false it is wrapped in
                // a raw-xml parent.
                if (this.raw) {
                    l.add(e);
                } else {
                    XmlElement parent = new XmlElement("raw-xml");
                    parent.add(e);
                    l.add(parent);
                }
            }
            return l;
        }
        return (null);
    }
}
