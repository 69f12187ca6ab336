/*
 * Implements the varsub shell command. Every argument except the last must be a dash-prefixed
 * variable, optionally followed by '=value', and each one becomes a Variable in a list. The last
 * argument is the text. That text, with a VariableEnvironment built from the shell and that list,
 * goes to VarSubstitutor.substitute, whose result is returned. Any failure, checked or not, leaves
 * execute unwrapped through sneakyThrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Pattern;

/*
 * VarSubCommand - A shell command for substituting variables
 * and directives within text.
 *
 */
public final class VarSubCommand implements Command
{
    /**
     * Matches '<!--#mf:', one of the five directive words, a single space, a name made of word
     * characters and dots, optional spaces, and '-->'; group 1 is the directive and group 2 the
     * name.
     */
    private static final Pattern directive = Pattern.compile ("<!--#mf:(variable|ifdef|ifndef|endif|include) ([\\w\\.]+)[ ]*-->");

    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Looks for directives of the form \"<!--#mf:directive xx-->\" " +
                "(where 'directive' is one of [variable,ifdef,ifndef,endif,include]). " +
                "If directive is 'variable' then replaces 'xx' with the value of " +
                "variable 'xx' from the corresponding variables calling environment. " +
                "Directive 'include' expects 'xx' to be a path to another resource to include. " +
                "Directive 'ifdef' and the variable named 'xx' exists, includes the text " +
                "upto the corresponding 'endif'. 'ifndef' includes text if the " +
                "specified variable does not exist. " +
                "Variables can also be passed directly to 'varsub' and have priority " +
                "over shell variables. " +
                "Usage: 'varsub ?-var? ?-var=value? $text'");
    }

    /** 
     * Executes the command.
     *
     */
    @Override
    public final String execute (Shell sh, String name, 
            String args [], PrintStream err)
    {
        try {
            if (args == null || args.length == 0) {
                throw new Exception ("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");
            }
            Vector<Variable> vars = null;
            if (args.length > 1) {
                // Sized for every argument but the trailing text; with a single argument the list
                // stays null and VariableEnvironment receives null.
                vars = new Vector<Variable> (args.length - 1);
                for (int i = 0; i < args.length - 1; i++) {
                    String var = args [i];
                    if (!var.startsWith ("-")) {
                        throw new Exception ("Invalid number of arguments. Expected 'varsub ?-var? ?-var=value? <text>'");
                    }
                    int j;
                    String name1;
                    String value;
                    // Splits at the first '=': '-a=1' gives name 'a' and value '1', '-x=y=z' gives
                    // 'x' and 'y=z', '-c=' gives an empty value, and '-b' gives a null value.
                    if ((j = var.indexOf ('=')) == -1) {
                        name1 = var.substring (1);
                        value = null;
                    } else {
                        name1 = var.substring (1, j);
                        value = var.substring (j + 1);
                    }
                    vars.add (new Variable (name1, value));
                }
            }
                
            String text = args [args.length - 1];
            return VarSubstitutor.substitute (text, 
                    new VariableEnvironment (sh, vars), 
                    null);
        } catch (Throwable t) {
            // Rethrows the original throwable as it is, without wrapping it in another exception.
            throw sneakyThrow (t);
        }
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
