package archive;

/**
 * The terminal's script loader.
 */
public class CommandLoader implements ScriptLoader {
}
