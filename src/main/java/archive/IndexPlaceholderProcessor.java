package archive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link PlaceholderProcessor} that parses
 * <pre>{%d}</pre> placeholders and replaces them with a regular expression
 * groups from an input string
 *
 */
public final class IndexPlaceholderProcessor implements PlaceholderProcessor {

    /**
     * Constructor
     */
    public IndexPlaceholderProcessor() {
    }

    @Override
    public final String process(String template, String src, int group, String replacement) {
        // Matches exactly {i} for the current group, so {1} does not touch {10} or {1:lower}.
        String expr = String.format("\\{%s\\}", group);
        Pattern p = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(template);
        String output = template;
        while (m.find()) {
            // String.replace is literal, so characters such as $ in the group text are inserted
            // unchanged.
            output = output.replace(m.group(0), replacement);
        }
        return (output);
    }
}
