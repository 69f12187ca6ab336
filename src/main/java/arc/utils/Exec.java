package arc.utils;

import archive.ContentEntry;
import archive.FileUtils;
import archive.LinePrinter;
import archive.OutputPump;
import archive.StringPair;
import archive.ThreadPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Exec is a utility class that drives the Java execution of external programs.
 * The functionality provided here is a superset of the java.lang.Runtime
 * methods specifically in the handling of PATH-based searching &amp; executing
 * of non-absolute binaries.
 */
public final class Exec {
    /**
     * Splits a semicolon-delimited string into its non-empty parts,
     * or returns null if there are none.
     */
    public static String[] split(String str) {
        // Empty tokens are dropped, so "a;;b" gives {"a", "b"}; an empty string or one holding
        // only semicolons gives null rather than an empty array.
        Vector partials = new Vector();
        StringTokenizer st = new StringTokenizer(str, ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() > 0) {
                partials.add(token);
            }
        }
        if (partials.size() == 0) {
            return null;
        }
        String[] translations = new String[partials.size()];
        for (int ii = 0; ii < partials.size(); ii++) {
            translations[ii] = (String) partials.get(ii);
        }
        return translations;
    }

    /**
     * Joins with ";" and returns null for an empty array, so {"a", "b"} gives "a;b".
     */
    public static String join(String[] parts) {
        String str = null;
        for (int ii = 0; ii < parts.length; ii++) {
            if (str == null) {
                str = parts[ii];
            } else {
                str = str + ";" + parts[ii];
            }
        }
        return str;
    }

    /**
     * Splits each non-empty ";"-token at its first '=', so "a=b=c" gives first "a" and second
     * "b=c". Returns null when there are no tokens.
     */
    public static StringPair[] parseTranslations(String str) {
        Vector partials = new Vector();
        StringTokenizer st = new StringTokenizer(str, ";");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.length() > 0) {
                partials.add(token);
            }
        }
        if (partials.size() == 0) {
            return null;
        }
        StringPair[] translations = new StringPair[partials.size()];
        for (int ii = 0; ii < partials.size(); ii++) {
            String token = (String) partials.get(ii);
            int index = token.indexOf('=');
            if (index == -1) {
                // A token without '=' rejects the whole string. sneakyThrow lets this checked
                // Exception escape although the method declares none.
                throw sneakyThrow(new Exception("Invalid translation '"
                                    + str + "': expected specification of the form 'exe=path;exe=path'"));
            }
            translations[ii] = new StringPair();
            translations[ii].first = token.substring(0, index);
            translations[ii].second = token.substring(index + 1);
        }
        return translations;
    }

    /**
     * Creates a new String array, split as a command line would contain,
     * from a semicolon-delimited string
     */
    public static String[] splitArgs(String command) {
        return split(command);
    }

    /**
     *
     * @param sysout the PrintStream to which the subprocess's output stream
     * is redirected to, if not null.
     * @return the error value results of the process.
     */
    public static int exec(PrintStream sysout, String[] path,
                           StringPair[] translations, String[] command,
                           String[] env, File dir)
            throws ExNoSearchPath, ExNotFound, IOException {
        // Resolution overwrites command[0] in the caller's array and may return a longer array
        // with an interpreter in front.
        command = resolveCommand(path, translations, command);
        // JAVA_HOME is appended after the caller's entries. Runtime.exec uses this array as the
        // whole environment, not as additions to the parent's.
        env = ContentEntry.concat(env, new String[] {"JAVA_HOME=" + System.getProperty("java.home")});
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command, env, dir);
        return waitFor(pr, sysout);
    }



    /**
     * A command[0] that exists as given is used directly. Otherwise a search path is required, the
     * name is translated, and the directories are tried in order; the first match wins.
     */
    private static String[] resolveCommand(String[] path,
                                           StringPair[] translations,
                                           String[] command)
            throws ExNoSearchPath, ExNotFound, IOException {
        File obj = new File(command[0]);
        if (!FileUtils.exists(obj)) {
            obj = null;
            if (path == null) {
                throw new ExNoSearchPath();
            }
            String base = translate(translations, command[0]);
            // The loop has an empty body and stops at the first directory where findInDir finds
            // something.
            for (int ii = 0; ii < path.length && (obj = findInDir(path[ii], base)) == null; ++ii);
        }

        if (obj != null) {
            command[0] = obj.getAbsolutePath();
            // Detect whether the resulting file is a script that begins with "#!"
            InputStream is = new FileInputStream(obj);
            try {
                char[] magic = new char[2];
                int offset = 0;
                // At most two bytes are read. A file shorter than two bytes ends with offset below 2
                // and is run as is.
                while (is.available() > 0) {
                    magic[offset++] = (char) is.read();
                    if (offset >= 2) {
                        break;
                    }
                }
                if (offset == 2 && magic[0] == '#' && magic[1] == '!') {
                    // Prepend the (translated) interpreter from the first line and resolve again.
                    StringBuffer buf = new StringBuffer();
                    // The rest of the first line, up to CR, LF or end of stream, is trimmed and split
                    // at white space: "#!/usr/bin/env sh\n" gives the interpreter "/usr/bin/env" and
                    // its argument "sh".
                    int read = is.read();
                    while (read != -1 && read != '\n' && read != '\r') {
                        buf.append((char)read);
                        read = is.read();
                    }
                    String[] interpreter = buf.toString().trim().split("\\s+");
                    // For script "/x/run" with args {"a"}, next becomes {interpreter, its arguments,
                    // "/x/run", "a"}.
                    String[] next = new String[command.length + interpreter.length];
                    next[0] = translate(translations, interpreter[0]);
                    for (int ii = 1; ii < interpreter.length; ii++) {
                        next[ii] = interpreter[ii];
                    }
                    for (int ii = 0; ii < command.length; ii++) {
                        next[ii + interpreter.length] = command[ii];
                    }
                    // The interpreter is resolved the same way, so it may be found on the path or be a
                    // "#!" script itself.
                    command = resolveCommand(path, translations, next);
                }
            } finally {
                is.close();
            }
            return command;
        }
        // Reached only when command[0] does not exist and no path directory yielded a match.
        throw new ExNotFound(path, command[0]);
    }

    private static String translate(StringPair[] translations, String base) {
        if (translations == null) {
            return base;
        }
        for (int ii = 0; ii < translations.length; ++ii) {
            if (translations[ii].first.equals(base)) {
                return translations[ii].second;
            }
        }
        return base;
    }

    /**
     * base is first checked relative to the working directory, which gives the same result for
     * every dir. Then dir/base is tried, then the first listed entry named base + ".". For example
     * "tool" may match "tool.sh" or "tool.exe", whichever the listing returns first.
     */
    private static File findInDir(String dir, String base) {
        File obj = new File(base);
        if (FileUtils.exists(obj)) {
            return obj;
        }
        File dirobj = new File(dir);
        if (!dirobj.isDirectory()) {
            return null;
        }
        obj = new File(dirobj, base);
        if (!obj.exists()) {
            // Try to locate base + "." + optional extensions
            String identifier = base + ".";
            boolean found = false;
            File[] txtSibling = FileUtils.listing(dirobj);
            for (int ii = 0; ii < txtSibling.length; ii++) {
                if (txtSibling[ii].getName().startsWith(identifier)) {
                    obj = txtSibling[ii];
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return obj;
    }


    /**
     * Child stdin is closed first so a child that reads it sees end of stream instead of waiting.
     */
    private static int waitFor(Process pr, PrintStream sysout)
            throws IOException {
        pr.getOutputStream().close();
        InputStream is = pr.getInputStream();
        InputStream es = pr.getErrorStream();
        // Stays 1 if anything throws before the child's exit code is read.
        int errorValue = 1;
        try {
            LinePrinter printer = new LinePrinter(sysout);
            // Both streams are drained on their own threads at once, so the child cannot stall on
            // a full pipe. They share one printer, so their lines interleave.
            OutputPump out = new OutputPump(new BufferedReader(
                    new InputStreamReader(is)), printer);
            OutputPump err = new OutputPump(new BufferedReader(
                    new InputStreamReader(es)), printer);
            ThreadPool.execute(out);
            ThreadPool.execute(err);
            errorValue = pr.waitFor();
            // Waiting for both pumps after the exit ensures trailing output is printed before
            // returning.
            out.awaitDone();
            err.awaitDone();
        } catch (Throwable t) {
            if (t instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // With a null sysout the failure is dropped and only the return value reports it.
            if (sysout != null) {
                t.printStackTrace(sysout);
            }
        } finally {
            try {
                is.close();
            } catch (Throwable t) {}
            try {
                es.close();
            } catch (Throwable t) {}
        }
        return errorValue;
    }

    /**
     * Throws the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass
        // undeclared. The return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * The program is not found as given and there is no search path.
     */
    public static class ExNoSearchPath extends Exception {
        public ExNoSearchPath() {
            super("no search path given to find the program");
        }
    }

    /**
     * The program is found neither as given nor in any directory of the search path.
     */
    public static class ExNotFound extends Exception {
        public ExNotFound(String[] path, String program) {
            super("program '" + program + "' not found" + (path == null ? "" : " in " + String.join(java.io.File.pathSeparator, path)));
        }
    }
}
