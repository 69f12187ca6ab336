/*
 * Prints one line per consumed entry, describing its construct, name, group, comment, metadata and
 * archive-expansion options. It then forwards the visit to an optional next callback. As a link in
 * a chain, it returns the next callback's result, or true when there is none. Output goes to the
 * stream given at construction.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

//class to generate the output as the files are consumed
public final class LoggingConsumer implements ConstructCallback {

	/**
	 * May be null, in which case a visit only logs.
	 */
	private ConstructCallback next = null;
	private PrintStream out = null;
	
    /**
     * Constructor
     */
	public LoggingConsumer(PrintStream stream, ConstructCallback next) {
		this.out = stream;
		this.next = next;
	}
	
	@Override
	public final boolean visit(Construct construct, String path, EntryProperties entry, ArchiveSource source) throws arc.exception.TransientFailure , XmlDoc.ExInvalidPathSyntax , XmlDocMaker.ExNoRootNode , ExSyntaxError , XPath.ExInvalid , java.io.IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Consume: " + path + " ");
        sb.append("[");
        sb.append("construct: " + construct.name);
        // The name is printed only when set, but group and comment are always appended, so a null
        // shows as the text null.
        if (entry.name != null) {
            sb.append(", name: " + entry.name);
        }
        sb.append(", logical: " + entry.group);
        sb.append(", encapsulation: " + entry.comment);
        if (CollectionUtil.isNotEmpty(entry.entries)) {
            sb.append(", metadata: " + describeMetadata(entry.entries));
        }
        if (entry.options != null) {
            sb.append(", expand-archive");
            // Braces are written only when at least one option is set; an expansion with no
            // options prints just expand-archive.
            if (entry.options.namespace != null || entry.options.filterExpressions != null || entry.options.filterSuffixes != null) {
                sb.append(" { ");
                if (entry.options.namespace != null) {
                    sb.append("namespace: " + entry.options.namespace);
                }
                if (entry.options.filterExpressions != null) {
                    for(Iterator each = entry.options.filterExpressions.iterator(); each.hasNext(); ) {
                        FilterRule rule = (FilterRule)each.next();
                        // A rule's type follows in parentheses only when present: expression x
                        // with type y prints expression: x (y).
                        sb.append(" expression: " + rule.expression + ((rule.type != null)?(" (" + rule.type + ")"):""));
                    }
                }
                if (entry.options.filterSuffixes != null) {
                    for(Iterator each = entry.options.filterSuffixes.iterator(); each.hasNext(); ) {
                        FilterRule rule = (FilterRule)each.next();
                        sb.append(" suffix: " + rule.expression + ((rule.type != null)?(" (" + rule.type + ")"):""));
                    }
                }
                sb.append(" } ");
            }
        }
        sb.append("]");
        this.out.println(sb.toString());
        
		boolean more = true;
		if (this.next != null) {
			more = this.next.visit(construct, path, entry, source);
		}
		return more;
	}

	/**
	 * Builds the logged list of element values. A raw-xml wrapper is reported as raw-xml/ plus its
	 * first child's value, and it is skipped when that child is missing or reading it fails. Null
	 * input yields null.
	 */
	private static List describeMetadata(Collection metadata) {

		List result = null;
		if (metadata != null) {
			result = new ArrayList();
			for(Iterator i=metadata.iterator(); i.hasNext(); ) {
				XmlElement child = (XmlElement)i.next();
				if (child.name.equals("raw-xml")) {
					XmlElement raw = null;
					try {
						raw = child.getChild(0);
					}catch(Throwable e) {}
					if (raw != null) {
						result.add("raw-xml/" + raw.value);
					}
				}else {
					result.add(child.value);
				}
			}
		}
		return result;
	}
}
