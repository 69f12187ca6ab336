package arc.mf.client.gui;

import arc.exception.FailureInfo;
import archive.BlackProgressBarUI;
import archive.CancelActionListener;
import archive.ChangeActionListener;
import archive.ConfirmDocumentListener;
import archive.ConfirmFieldFocusListener;
import archive.DialogCloseListener;
import archive.FocusHighlightListener;
import archive.KeyHighlightListener;
import archive.LoginDialog;
import archive.NewPasswordDocumentListener;
import archive.NoOpActionListener;
import archive.PasswordDocumentListener;
import archive.NewPasswordFocusListener;
import archive.OldPasswordFocusListener;
import archive.StatusListener;
import archive.WindowActivationListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * Modal dialog shown when a logon reports an expired password: the new password (checked by the
 * server as it is typed, through {@link #statusListener}), its confirmation and the current
 * password. Change is enabled once the new password is valid, confirmed and the current one given.
 * The button pressed is left in {@link #action} for the caller.
 */
public class PasswordChangeDialog extends JDialog {

    public enum Action {
        CHANGE, CANCEL
    }

    private static PasswordChangeDialog instance;

    /** Told the new password on every edit; null when nobody checks it. */
    public StatusListener statusListener;
    /** How the dialog was last closed; null while open. */
    public Action action;

    public final JPasswordField oldPasswordField = new JPasswordField(20);
    final JPasswordField newPasswordField = new JPasswordField(20);
    final JPasswordField confirmField = new JPasswordField(20);
    public final JLabel messageLabel = new JLabel(" ");
    public final JLabel strengthLabel = new JLabel("Strength");
    final JLabel capsLockLabel = new JLabel(" ");
    final JProgressBar strengthBar = new JProgressBar(0, 100);
    public boolean passwordValid;
    public final JButton submitButton = new JButton("Change");
    final JButton cancelButton = new JButton("Cancel");

    public PasswordChangeDialog(JFrame owner, String title, Icon icon, String html) {
        super(owner, title, true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (html != null || icon != null) {
            content.add(new JLabel(html, icon, JLabel.LEFT), BorderLayout.NORTH);
        }

        JPanel form = new JPanel(new GridBagLayout());
        addRow(form, 0, "New password:", newPasswordField);
        addRow(form, 1, "Confirm new password:", confirmField);
        addRow(form, 2, "Current password:", oldPasswordField);

        strengthBar.setUI(new BlackProgressBarUI(this));
        strengthBar.setStringPainted(true);
        strengthBar.setString("");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(4, 4, 4, 4);
        form.add(strengthLabel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        form.add(strengthBar, c);
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        form.add(messageLabel, c);
        c.gridy = 5;
        form.add(capsLockLabel, c);
        messageLabel.setForeground(Color.RED);
        capsLockLabel.setForeground(Color.RED);
        content.add(form, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(submitButton);
        buttons.add(cancelButton);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        newPasswordField.getDocument().addDocumentListener(new NewPasswordDocumentListener(this));
        confirmField.getDocument().addDocumentListener(new ConfirmDocumentListener(this));
        oldPasswordField.getDocument().addDocumentListener(new PasswordDocumentListener(this));
        newPasswordField.addFocusListener(new NewPasswordFocusListener(this));
        oldPasswordField.addFocusListener(new OldPasswordFocusListener(this));
        confirmField.addFocusListener(new ConfirmFieldFocusListener(this));
        for (JPasswordField f : new JPasswordField[] { newPasswordField, confirmField, oldPasswordField }) {
            f.addFocusListener(new FocusHighlightListener(this));
            f.addKeyListener(new KeyHighlightListener(this));
        }
        // Enter in the new-password field does not submit before the password is confirmed.
        newPasswordField.addActionListener(new NoOpActionListener(this));
        submitButton.addActionListener(new ChangeActionListener(this));
        cancelButton.addActionListener(new CancelActionListener(this));
        addWindowListener(new DialogCloseListener(this));
        addWindowListener(new WindowActivationListener(this));
        getRootPane().setDefaultButton(submitButton);

        submitButton.setEnabled(false);
        pack();
        setLocationRelativeTo(owner);
    }

    private static void addRow(JPanel form, int row, String label, JPasswordField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(4, 4, 4, 4);
        form.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        form.add(field, c);
    }

    public static void setInstance(PasswordChangeDialog dialog) {
        instance = dialog;
    }

    public static PasswordChangeDialog getInstance() {
        return instance;
    }

    /**
     * Shown modally: returns when Change or Cancel was pressed, with {@link #action} set.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            action = null;
            refreshState();
        }
        super.setVisible(visible);
    }

    public static void performAction(PasswordChangeDialog dialog, Action action) {
        dialog.action = action;
        dialog.setVisible(false);
    }

    public static void handleWindowClosing(PasswordChangeDialog dialog, WindowEvent e) {
        performAction(dialog, Action.CANCEL);
    }

    /** The confirmation or the current password changed. */
    public static void updatePasswordState(PasswordChangeDialog dialog) {
        dialog.refreshState();
    }

    /** The new password changed: it is invalid until its listener says otherwise. */
    public static void updateNewPasswordState(PasswordChangeDialog dialog) {
        dialog.passwordValid = false;
        dialog.refreshState();
        if (dialog.statusListener != null) {
            dialog.statusListener.onMessage(dialog.getNewPassword());
        }
    }

    /** True while Caps Lock is on, when the platform can tell. */
    public static boolean isHighlightEnabled() {
        return LoginDialog.isCapsLockOn();
    }

    public static JPasswordField getNewPasswordField(PasswordChangeDialog dialog) {
        return dialog.newPasswordField;
    }

    public static JPasswordField getOldPasswordField(PasswordChangeDialog dialog) {
        return dialog.oldPasswordField;
    }

    public static JPasswordField getConfirmField(PasswordChangeDialog dialog) {
        return dialog.confirmField;
    }

    public void setHighlighted(boolean on) {
        capsLockLabel.setText(on ? "CAPS LOCK ON" : " ");
    }

    public String getNewPassword() {
        return new String(newPasswordField.getPassword());
    }

    public void clearError() {
        messageLabel.setText(" ");
        messageLabel.setToolTipText(null);
    }

    public void showFailure(FailureInfo failure) {
        messageLabel.setText(failure.summary);
        messageLabel.setToolTipText(failure.description);
    }

    public void showStrength(int score, String text) {
        strengthBar.setValue(Math.max(0, Math.min(100, score)));
        strengthBar.setString(text == null ? "" : text);
    }

    /** The score as the server sends it; a missing or unreadable score counts as 0. */
    public void showStrength(String score, String text) {
        int value = 0;
        try {
            value = (int) Math.round(Double.parseDouble(score.trim()));
        } catch (Throwable t) {
        }
        showStrength(value, text);
    }

    /** Change is enabled for a valid new password, matching confirmation and a current password. */
    public void refreshState() {
        char[] pwd = newPasswordField.getPassword();
        char[] confirm = confirmField.getPassword();
        boolean ok = passwordValid && pwd.length > 0 && Arrays.equals(pwd, confirm)
                && oldPasswordField.getPassword().length > 0;
        submitButton.setEnabled(ok);
    }

    public void removeListener(StatusListener listener) {
        if (statusListener == listener) {
            statusListener = null;
        }
    }
}
