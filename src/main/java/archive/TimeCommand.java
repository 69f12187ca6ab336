/*
 * Implements the shell's time command. It checks the argument form, evaluates the given Tcl script
 * a number of times through the shell and returns the difference between two Clock.now readings as
 * a string.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class TimeCommand implements Command {
    public void printUsage(PrintStream out)
    {
        out.println("time: ");
        out.println("\tsynopsis:");
        out.println("\t\tTimes the given command/script and returns the result in milli-seconds.");
        out.println();
        out.println("\tusage:");
        out.println("\t\ttime [-count <nb>] <script>");
        out.println();
        out.println("\targuments:");
        out.println("\t\tcount     [optional] number of times to execute.");
        out.println("\t\tscript    A Tcl script (inline) to execute.");
    }
    
    public String execute(final Shell shell, final String name, final String[] args, final PrintStream out) {
        try {
            // Only one argument (the script) or three ("-count", a number, the script) are
            // accepted; for example {"-count", "5", "puts x"} runs the script five times.
            if (args == null || (args.length != 1 && args.length != 3)) {
                throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
            }
            
            int count = 1;
            String script;
            if (args.length == 3) {
                if (!args[0].equals("-count")) {
                    throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>'");
                }
                String arg = args[1];
                // A non-numeric count is reported together with its value. Zero or negative counts
                // are accepted and make the loop run no times.
                try {
                    count = Integer.parseInt(arg);
                } catch (final Throwable ignored) {
                    throw new Exception("Invalid usage: expected 'time [-count <nb>] <script>': count has value: " + arg);   
                }
                script = args[2];
            } else {
                script = args[0];
            }
            
            // Timing covers only the evaluation loop, after the argument checks. An error from
            // evalTcl ends the loop and is rethrown instead of a time being returned.
            final long startTime = Clock.now();
            for (int i=0 ; i< count ; i++) {
                shell.evalTcl(script);
            }
            final long endTime = Clock.now();
            return String.valueOf(endTime - startTime);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows the given throwable without wrapping it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through without being
        // declared. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }
}
