package archive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Processes "<!--#mf:directive name -->" directives in text: 'variable' is replaced by the value
 * of the variable, 'include' by the (processed) content of the file, and the text between
 * 'ifdef'/'ifndef' and the matching 'endif' is kept only when the variable exists / does not.
 */
public final class VarSubstitutor
{
    private static final Pattern directive = Pattern.compile ("<!--#mf:(variable|ifdef|ifndef|endif|include) ([\\w\\.]+)[ ]*-->");

    private VarSubstitutor ()
    {
    }

    /**
     * Relative include paths are taken from dir, or from the current directory when dir is null.
     */
    public static String substitute (String text, VariableEnvironment env, File dir) throws Exception
    {
        StringBuilder out = new StringBuilder (text.length ());
        // one entry per open ifdef/ifndef: whether its text is kept
        Stack<Boolean> keep = new Stack<Boolean> ();
        boolean keeping = true;
        Matcher m = directive.matcher (text);
        int last = 0;
        while (m.find ()) {
            if (keeping) {
                out.append (text, last, m.start ());
            }
            last = m.end ();
            String kind = m.group (1);
            String name = m.group (2);
            if (kind.equals ("ifdef") || kind.equals ("ifndef")) {
                keep.push (keeping);
                keeping = keeping && (env.exists (name) == kind.equals ("ifdef"));
            } else if (kind.equals ("endif")) {
                if (keep.isEmpty ()) {
                    throw new Exception ("varsub: 'endif " + name + "' without matching 'ifdef' or 'ifndef'");
                }
                keeping = keep.pop ();
            } else if (!keeping) {
                continue;
            } else if (kind.equals ("variable")) {
                String value = env.get (name);
                if (value == null) {
                    throw new Exception ("varsub: variable '" + name + "' is not defined");
                }
                out.append (value);
            } else {
                File file = new File (name);
                if (!file.isAbsolute () && dir != null) {
                    file = new File (dir, name);
                }
                String included = new String (Files.readAllBytes (file.toPath ()), StandardCharsets.UTF_8);
                out.append (substitute (included, env, file.getAbsoluteFile ().getParentFile ()));
            }
        }
        if (!keep.isEmpty ()) {
            throw new Exception ("varsub: missing 'endif'");
        }
        if (keeping) {
            out.append (text, last, text.length ());
        }
        return out.toString ();
    }
}
