/*
 * Keeps the logging checkbox in step with the directory field: an existing directory selects and
 * enables it, while a path that is missing or not a directory clears and disables it. Insertions
 * ignore an empty field. Removals and attribute changes disable logging once the field is empty.
 * Attribute changes never re-enable the checkbox, and insertions and removals only re-enable it
 * for an existing directory.
 */
package archive;

import java.io.File;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PathFieldListener implements DocumentListener {
    private LoginDialog view;

    PathFieldListener(LoginDialog v) {
        this.view = v;
    }

    /**
     * Attribute changes only disable logging for an empty field; a non-empty path leaves the
     * checkbox as it was.
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        /* Empty field, cannot log */
        if (view.directoryField.getText() == null
                || view.directoryField.getText().length() == 0) {
            view.loggingEnabledCheck.setSelected(false);
            view.loggingEnabledCheck.setEnabled(false);
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        /* Empty field, cannot log */
        if (view.directoryField.getText() == null
                || view.directoryField.getText().length() == 0) {
            view.loggingEnabledCheck.setSelected(false);
            view.loggingEnabledCheck.setEnabled(false);
            return;
        }

        /* Directory does not exist, cannot log */
        File dir = new File(view.directoryField.getText());
        if (!dir.exists() || !dir.isDirectory()) {
            view.loggingEnabledCheck.setSelected(false);
            view.loggingEnabledCheck.setEnabled(false);
            return;
        }
        view.loggingEnabledCheck.setSelected(true);
        view.loggingEnabledCheck.setEnabled(true);
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        /* If empty, do nothing */
        if (view.directoryField.getText() == null
                || view.directoryField.getText().length() <= 0) {
            return;
        }
        /* Directory does not exist, cannot log */
        File dir = new File(view.directoryField.getText());
        if (!dir.exists() || !dir.isDirectory()) {
            view.loggingEnabledCheck.setSelected(false);
            view.loggingEnabledCheck.setEnabled(false);
            return;
        }
        view.loggingEnabledCheck.setSelected(true);
        view.loggingEnabledCheck.setEnabled(true);
    }

}
