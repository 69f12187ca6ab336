/*
 * Forwards each status message from the password-change dialog, taken as the candidate password,
 * to ConnectionManager.checkPassword along with both dialogs.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

final class PasswordChangeListener implements StatusListener {

    private PasswordChangeDialog dialog;

    private LoginDialog loginView;

    PasswordChangeListener(PasswordChangeDialog dialog, LoginDialog v) {
        this.dialog = dialog;
        this.loginView = v;
    }

    @Override
    public final void onMessage(String password) {
        ConnectionManager.checkPassword(dialog, loginView, password);
    }
}
