package archive;

/**
 * Marks the loader a shell is given for the scripts and commands it loads.
 */
public interface ScriptLoader {
}
