/*
 * Prints each manifest key and its value as a two-column list, then a blank line, and returns an
 * empty string.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * Displays the version information of this aterm.
 * <p/>
 * <b>Command:</b> <code>help: version</code>
 */
public final class HelpVersionCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("help: version");
        out.println("\tsynopsis:");
        out.println("\t\tDisplay information about the version of this aterm.");
        out.println();
    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) {

        ManifestInfo manifest = ManifestInfo.getInstance();
        Iterator i = manifest.getKeys().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            String value = manifest.getValue(key);

            String line = "";
            // The line always starts empty, so start is zero and the key plus its space is padded
            // to 32 characters. A 7-character key gets 24 more spaces; a key of 32 characters or
            // more gets none and is not cut.
            int w = 32;
            int start = line.length();

            // Without this, concatenating a null key would print the text null in the key column.
            if (key == null) {
                key = "";
            }
            line = line + key + " ";
            // pad the key column to a fixed width
            while (line.length() < w + start) {
                line = line + " ";
            }

            out.println(line + value);

        }

        out.println();
        return "";
    }
}
