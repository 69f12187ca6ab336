/*
 * Checked exception with no message or cause.
 */
package arc.gui.swing.toolkit;

public class StyleSet$ExNotFound extends Exception {
    public StyleSet$ExNotFound() {
    }
}
