/*
 * Reacts to a selection event by switching the client to the ATerm key store, clearing the login
 * dialog's error and re-enabling its login button.
 */
package archive;

import arc.mf.client.SecurityRepositories;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RepositoryChoiceListener implements ItemListener {

    private LoginDialog view;

    RepositoryChoiceListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        int state;
        // Deselection events are ignored, so switching away from this option changes nothing here.
        if ((state = event.getStateChange()) == ItemEvent.SELECTED) {
            SecurityRepositories.useATermKeyStore();
            view.clearError();
            view.loginButton.setEnabled(true);
        }
    }
}
