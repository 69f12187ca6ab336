package archive;

/**
 * Marks the context a printer is created for; printers that need no context ignore it.
 */
public interface PrinterContext {
}
