package arc.export.matching.parser;

import archive.BuildProfile;
import archive.DefaultTypeDescriptor;
import archive.ExportOptions;
import archive.Format;
import archive.IntRange;
import archive.ItemList;
import archive.NamedCount;
import archive.ToggleFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Reads an export profile: a line-based text of constructs, each saying which assets it takes
 * and how their files are named and written. Syntax (a '#' starts a comment; values holding
 * spaces are written in double quotes):
 *
 * <pre>
 * profile NAME [DESCRIPTION]
 * construct [NAME] {
 *     match REGEX                         the whole asset name must match
 *     type MIME-TYPE                      the asset's content type must be this
 *     enabled true|false                  false: matched assets are skipped
 *     folder PART...                      sub-directory for the files
 *     name PART...                        file name, parts joined by the separator
 *     separator TEXT
 *     extension EXT
 *     subdirs N                           the last N segments of the asset's namespace as sub-directories
 *     collision skip|rename|overwrite     when the file exists (default rename: NAME_1.EXT, ...)
 *     meta true|false                     also write NAME.meta.xml with the asset's metadata
 *     transform PROFILE                   metadata transform profile applied by the server
 *     unpack true|false                   archive content is unpacked into a directory
 * }
 * </pre>
 *
 * A PART is $name (the asset name), $KEY (a value of the asset XML), =EXPRESSION (a function
 * evaluated on the asset XML) or literal text. Constructs are tried in order; the first that
 * matches takes the asset.
 */
public final class ProfileCompiler {

    private ProfileCompiler() {
    }

    public static BuildProfile parse(Reader reader) throws ExSyntaxError, IOException {
        BufferedReader in = new BufferedReader(reader);
        String name = "profile";
        String description = null;
        List constructs = new ArrayList();
        DefaultTypeDescriptor current = null;
        ExportOptions options = null;
        int lineNo = 0;
        String line;
        while ((line = in.readLine()) != null) {
            lineNo++;
            List<String> t = tokens(line, lineNo);
            if (t.isEmpty()) {
                continue;
            }
            String key = t.get(0);
            if (current == null) {
                if (key.equals("profile")) {
                    need(t, 2, lineNo);
                    name = t.get(1);
                    description = t.size() > 2 ? String.join(" ", t.subList(2, t.size())) : null;
                } else if (key.equals("construct")) {
                    if (!t.get(t.size() - 1).equals("{") || t.size() > 3) {
                        throw new ExSyntaxError(lineNo, "expected 'construct [NAME] {'");
                    }
                    current = new DefaultTypeDescriptor(t.size() == 3 ? t.get(1) : null);
                    current.enabled = true;
                    options = null;
                } else {
                    throw new ExSyntaxError(lineNo, "expected 'profile' or 'construct', found '" + key + "'");
                }
                continue;
            }
            if (key.equals("}")) {
                if (t.size() != 1) {
                    throw new ExSyntaxError(lineNo, "unexpected text after '}'");
                }
                current.exportOptions = options;
                constructs.add(current);
                current = null;
                continue;
            }
            need(t, 2, lineNo);
            String value = t.get(1);
            if (key.equals("match")) {
                try {
                    current.pattern = Pattern.compile(value);
                } catch (PatternSyntaxException e) {
                    throw new ExSyntaxError(lineNo, "invalid pattern '" + value + "': " + e.getDescription());
                }
            } else if (key.equals("type")) {
                current.mimeType = value;
            } else if (key.equals("enabled")) {
                current.enabled = bool(value, lineNo);
            } else if (key.equals("folder")) {
                current.values = new ItemList(parts(t));
            } else if (key.equals("name")) {
                format(current).parts = parts(t);
            } else if (key.equals("separator")) {
                format(current).separator = value;
            } else if (key.equals("extension")) {
                format(current).extension = value;
            } else if (key.equals("subdirs")) {
                current.range = new IntRange(2, number(value, lineNo));
            } else if (key.equals("collision")) {
                current.level = value.equals("skip") ? 0 : value.equals("rename") ? 1 : value.equals("overwrite") ? 2 : -1;
                if (current.level < 0) {
                    throw new ExSyntaxError(lineNo, "collision must be skip, rename or overwrite");
                }
            } else if (key.equals("meta")) {
                options = options(options);
                options.recursive = bool(value, lineNo);
            } else if (key.equals("transform")) {
                options = options(options);
                options.label = value;
            } else if (key.equals("unpack")) {
                current.options = bool(value, lineNo) ? new ToggleFlags() : null;
            } else {
                throw new ExSyntaxError(lineNo, "unknown setting '" + key + "'");
            }
        }
        if (current != null) {
            throw new ExSyntaxError(lineNo, "missing '}' at end of profile");
        }
        return new BuildProfile(name, description, null, constructs);
    }

    private static ExportOptions options(ExportOptions o) {
        return o != null ? o : new ExportOptions(false, false, null);
    }

    private static Format format(DefaultTypeDescriptor d) {
        if (d.format == null) {
            d.format = new Format(null, "", null);
        }
        return d.format;
    }

    // $name / $KEY: count 1 (a value of the entry); =EXPR: count 3 (a function); else literal.
    private static List parts(List<String> t) {
        List parts = new ArrayList();
        for (String p : t.subList(1, t.size())) {
            if (p.length() > 1 && p.startsWith("$")) {
                parts.add(new NamedCount(p.substring(1), 1));
            } else if (p.length() > 1 && p.startsWith("=")) {
                parts.add(new NamedCount(p.substring(1), 3));
            } else {
                parts.add(new NamedCount(p, 0));
            }
        }
        return parts;
    }

    private static void need(List t, int n, int lineNo) throws ExSyntaxError {
        if (t.size() < n) {
            throw new ExSyntaxError(lineNo, "'" + t.get(0) + "' needs a value");
        }
    }

    private static boolean bool(String v, int lineNo) throws ExSyntaxError {
        if (v.equals("true") || v.equals("yes")) {
            return true;
        }
        if (v.equals("false") || v.equals("no")) {
            return false;
        }
        throw new ExSyntaxError(lineNo, "expected true or false, found '" + v + "'");
    }

    private static int number(String v, int lineNo) throws ExSyntaxError {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ExSyntaxError(lineNo, "expected a number, found '" + v + "'");
        }
    }

    // Splits a line into words; double quotes group words, '#' outside quotes ends the line.
    private static List<String> tokens(String line, int lineNo) throws ExSyntaxError {
        List<String> t = new ArrayList<String>();
        StringBuilder b = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    quoted = false;
                } else {
                    b.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                if (b == null) {
                    b = new StringBuilder();
                }
            } else if (c == '#') {
                break;
            } else if (Character.isWhitespace(c)) {
                if (b != null) {
                    t.add(b.toString());
                    b = null;
                }
            } else {
                if (b == null) {
                    b = new StringBuilder();
                }
                b.append(c);
            }
        }
        if (quoted) {
            throw new ExSyntaxError(lineNo, "unterminated quote");
        }
        if (b != null) {
            t.add(b.toString());
        }
        return t;
    }
}
