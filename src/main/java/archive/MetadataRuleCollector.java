/*
 * Turns a file's name, or its normalized path, into XML elements. Each rule whose pattern fully
 * matches that string has its template filled from the match groups, and the result is parsed in
 * the rule's format. Results are collected in rule order.
 */
package archive;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * MEtadata collector that collects the metadata from an set of {@link MetadataRule}s
 *
 */

public final class MetadataRuleCollector implements FileCollector {

    public MetadataRuleCollector() {
    }

    public List rules;

    @Override
    public final List collect(File path, File rootSource) throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        // A null or empty rule list returns null, not an empty list.
        if (this.rules != null && this.rules.size() != 0) {
            List l = new ArrayList();
            for (MetadataRule rule : (List<MetadataRule>) rules) {
                String matchOn = rule.usePath ? FileUtils.normalizedPath(path) : path.getName();
                Matcher m = rule.pattern.matcher(matchOn);
                // The whole string must match here, whereas applyTemplate itself only calls
                // find().
                if (m.matches()) {
                    String formatted = MetadataRule.applyTemplate(matchOn, rule.pattern, rule.template);
                    MetadataParser parser = MetadataParsers.forFormat(rule.format);
                    // The template output is wrapped in one synthetic root element so that several
                    // sibling elements parse as one document; only that root's children are kept.
                    XmlElement parsed = parser.parse("<zxyabc>" + formatted + "</zxyabc>");
                    ArrayList elements = null;
                    if (parsed.hasChildren()) {
                        elements = parsed.children;
                    }
                    if (MetadataParsers.isNotEmpty(elements)) {
                        // With merge, the elements are added directly; otherwise they are grouped
                        // under one raw-xml parent per rule.
                        if (rule.merge) {
                            l.addAll(elements);
                        } else {
                            XmlElement parent = new XmlElement("raw-xml");
                            parent.addAll(elements);
                            l.add(parent);
                        }
                    }
                }
            }
            return (l);
        }
        return (null);
    }
}
