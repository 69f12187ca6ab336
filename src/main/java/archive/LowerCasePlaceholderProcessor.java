/*
 * Replaces each {N:lower} placeholder for regex group N with that group's value in lower case.
 */
package archive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link PlaceholderProcessor} that parses
 * <pre>{%d:lower}</pre> placeholders and transforms them to lower case
 *
 */
public final class LowerCasePlaceholderProcessor implements PlaceholderProcessor {

    public LowerCasePlaceholderProcessor() {
    }

    @Override
    public final String process(String template, String src, int group, String replacement) {
        String expr = String.format("\\{%s:lower\\}", group);
        Pattern p = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(template);
        String output = template;
        while (m.find()) {
            // String.replace swaps every copy of the literal match; for example, group 2 "ABC"
            // turns "{2:lower}" into "abc".
            output = output.replace(m.group(0), replacement.toLowerCase());
        }
        return (output);
    }
}
