package archive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link PlaceholderProcessor} that parses
 * <pre>{%d:date(FORMAT)}</pre> placeholders from a metadata template and
 * transforms them into standard format timestamps
 *
 */
public final class DateFormatProcessor implements PlaceholderProcessor {

    /**
     * SimpleDateFormat that format timestamps into the standard format
     * <pre>dd-MMM-yyyy</pre>
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    /**
     * SimpleDateFormat that format timestamps into the standard format
     * <pre>dd-MMM-yyyy HH:mm:ss</pre>
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    /**
     * Constructor
     */
    public DateFormatProcessor() {
    }

    @Override
    public final String process(String template, String src, int group, String replacement) {
        // Only placeholders for the current group match. The format text accepts letters, spaces
        // and a few punctuation characters; digits and colons are excluded, so a format containing
        // HH:mm cannot be used.
        String expr = String.format("\\{%s:date\\(([ a-zA-Z_\\./\\\\-]+)\\)\\}", group);
        Pattern p = Pattern.compile(expr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(template);
        String output = template;
        while (m.find()) {
            String found = m.group(0);
            // The match always ends with ")}", so dropping two characters leaves just the format
            // inside the parentheses.
            String dateFormatSpecification = found.substring(found.indexOf('(') + 1, found.length() - 2);
            try {
                SimpleDateFormat df = new SimpleDateFormat(dateFormatSpecification);
                // The output always uses the dd-MMM-yyyy HH:mm:ss form, whatever the input format.
                // Any parse failure is swallowed and leaves the placeholder in the template.
                Date dt = df.parse(replacement);
                synchronized (timeFormat) {
                    output = output.replace(found, timeFormat.format(dt));
                }
            } catch (Throwable e) {

            }
        }
        return (output);
    }
}
