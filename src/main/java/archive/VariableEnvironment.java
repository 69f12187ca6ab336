package archive;

import arc.shell.Shell;

import java.util.Vector;

/**
 * The variables a substitution sees: those passed directly first, then the shell's variables.
 */
public final class VariableEnvironment
{
    private final Shell shell;
    private final Vector<Variable> vars;

    public VariableEnvironment (Shell shell, Vector<Variable> vars)
    {
        this.shell = shell;
        this.vars = vars;
    }

    private Variable find (String name)
    {
        if (vars != null) {
            for (Variable v : vars) {
                if (v.name.equals (name)) {
                    return v;
                }
            }
        }
        return null;
    }

    public boolean exists (String name)
    {
        return find (name) != null || (shell != null && shell.variableExists (name));
    }

    /**
     * The value, "" for a variable passed without one, or null when it does not exist.
     */
    public String get (String name)
    {
        Variable v = find (name);
        if (v != null) {
            return v.value == null ? "" : v.value;
        }
        if (shell != null && shell.variableExists (name)) {
            return shell.getVariable (name);
        }
        return null;
    }
}
