package archive;

import arc.xml.XmlDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A metadata transform ("transform { xml contains PATH [or PATH] { use TEMPLATE [keep original] }
 * }"). It applies to a collected metadata document that contains any of the paths. The template is
 * XML text in which each "{path}" is replaced by the escaped value found at that path in the
 * document; the elements it gives are added to the metadata and, unless "keep original" is given,
 * the source document is dropped. Paths start with the document's root element name, for example
 * "image/camera/@model".
 */
public final class ContentRule {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private final List paths;
    private final String template;
    private boolean enabled = true;
    private List results;

    public ContentRule(List paths, String template) {
        this.paths = paths;
        this.template = template;
    }

    /** false keeps the source document ("keep original"). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRemoving() {
        return enabled;
    }

    /** node wraps the document: the document is its first child. */
    public boolean matches(XmlElement node) {
        for (Object path : paths) {
            if (node.findFirst((String) path, false) != null) {
                return true;
            }
        }
        return false;
    }

    /** Builds the results from the template for the document src of the given file. */
    public void apply(XmlElement src, File file) {
        XmlElement wrapper = new XmlElement("root");
        wrapper.addChild(src.copy());
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String value = wrapper.value(m.group(1).trim());
            StringBuilder escaped = new StringBuilder();
            if (value != null) {
                XmlElement.escape(escaped, value, true);
            }
            m.appendReplacement(text, Matcher.quoteReplacement(escaped.toString()));
        }
        m.appendTail(text);
        XmlElement parsed;
        try {
            parsed = new XmlDoc().parse("<root>" + text + "</root>");
        } catch (Throwable t) {
            throw new IllegalArgumentException("Metadata transform of '" + file + "' gave invalid XML: " + text, t);
        }
        results = parsed.hasChildren() ? new ArrayList(parsed.children) : null;
    }

    public List getResults() {
        return results;
    }
}
