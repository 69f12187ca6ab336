package archive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces {i:upper} with the text of group i in upper case (the companion of {i:lower}).
 */
public final class CustomPlaceholderProcessor implements PlaceholderProcessor {

    public CustomPlaceholderProcessor() {
    }

    @Override
    public final String process(String template, String src, int group, String replacement) {
        String expr = String.format("\\{%s:upper\\}", group);
        Pattern p = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(template);
        String output = template;
        while (m.find()) {
            output = output.replace(m.group(0), replacement.toUpperCase());
        }
        return (output);
    }
}
