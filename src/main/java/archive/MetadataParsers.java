package archive;

import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.shell.ShellSyntax;
import arc.xml.XmlDoc;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The metadata parser of each format. The XML parser returns the document's root element. The
 * SHELL parser reads the shell's element syntax: text wrapped as "&lt;name&gt;...&lt;/name&gt;"
 * gives an element of that name holding the parsed elements; otherwise a single parsed element is
 * returned as it is, and several are returned under a "root" element.
 */
public final class MetadataParsers {

    private static final Pattern WRAPPED = Pattern.compile("(?s)\\s*<([\\w.-]+)>(.*)</\\1>\\s*");

    private static final MetadataParser XML = new XmlParser();

    private static final MetadataParser SHELL = new ShellParser();

    private static final class XmlParser implements MetadataParser {
        public XmlElement parse(String text) {
            try {
                return new XmlDoc().parse(text);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    private static final class ShellParser implements MetadataParser {
        public XmlElement parse(String text) {
            Matcher m = WRAPPED.matcher(text);
            boolean wrapped = m.matches();
            XmlElement root = new XmlElement(wrapped ? m.group(1) : "root");
            String body = wrapped ? m.group(2).trim() : text.trim();
            if (body.length() > 0) {
                ShellSyntax.addElements(root, ShellSyntax.parseElements(new String[] {body}));
            }
            if (!wrapped && root.children != null && root.children.size() == 1) {
                return (XmlElement) root.children.get(0);
            }
            return root;
        }
    }

    private MetadataParsers() {
    }

    public static MetadataParser forFormat(MetadataFormatParserFactory.Format format) {
        return format == MetadataFormatParserFactory.Format.XML ? XML : SHELL;
    }

    public static boolean isNotEmpty(List list) {
        return CollectionUtil.notEmpty(list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
