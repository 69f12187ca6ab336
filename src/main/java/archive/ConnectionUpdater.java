/*
 * Updates the terminal window once a connection is made. It sets the title and input text to
 * describe the user and server, then shows two status indicators: one from the endpoint's own
 * flags and one from the server's view through ClientController.securityStatus. For hosts that are
 * not loopback it prints security warnings, and it then re-enables input and shows the prompt.
 * ClientController runs it on the Swing event thread.
 */
package archive;

import arc.mf.aterm.aterm;
import arc.mf.client.ConnectionSecurityStatus;

public final class ConnectionUpdater implements Runnable {

    private ClientController controller;
    private ConnectionParams identity;
    private ServerEndpoint endpoint;

    public ConnectionUpdater(ClientController controller, ConnectionParams identity,
            ServerEndpoint endpoint) {
        this.controller = controller;
        this.identity = identity;
        this.endpoint = endpoint;
    }

    @Override
    public final void run() {
        controller.session
                .setTitle(aterm.getTitle() + " @ " + endpoint.host);
        // The user label is "identity token" when an alias is set, else the identity's text, else
        // domain:user; for example, domain system and user admin give "system:admin".
        String user = StringUtils.isNotEmpty(identity.alias) ? "identity token"
                : identity.identity != null ? identity.identity.toString() : identity.domain + ":"
                        + identity.user;
        controller.session.setInputText(user + " - " + endpoint.describeHost() + ":" + endpoint.port);

        // show the encryption state of the connection and whether the server
        // trusts it
        ConnectionSecurityStatus sec = ConnectionSecurityStatus.fromFlags(endpoint.encrypted,
                !endpoint.retryable);
        
        ConnectionSecurityStatus trusted = controller.securityStatus();
        // When both statuses are OPEN, only the server-side indicator is shown. Otherwise the
        // endpoint status goes in the count label, a ":" separator follows, and then the
        // server-side status.
        if (sec == ConnectionSecurityStatus.OPEN && trusted == ConnectionSecurityStatus.OPEN) {
            controller.session.inputBar.resetLabels();
            controller.session.inputBar.showStatus(controller.session.inputBar.iconLabel, controller.session.inputBar.pendingStyles, trusted);
        } else {
            controller.session.inputBar.showStatus(controller.session.inputBar.countLabel, controller.session.inputBar.securityStyles, sec);
            controller.session.inputBar.separatorLabel.setText(":");
            controller.session.inputBar.showStatus(controller.session.inputBar.iconLabel, controller.session.inputBar.pendingStyles, trusted);
        }

        // print a warning about bad-security
        try {
            // Warnings are skipped for loopback addresses. Any exception raised while resolving
            // the address or printing is swallowed, so the window setup below still runs.
            if (!LocalAddressResolver.isLoopback(endpoint
                    .getFirstAddress())) {
                StringBuffer msg = new StringBuffer();
                if (sec == ConnectionSecurityStatus.OPEN) {
                    msg.append("WARNING: You have connected to the server without any encryption.");
                    msg.append("\nThis means that someone could steal your sensitive information.");
                } else if (sec != ConnectionSecurityStatus.TRUSTED) {
                    msg.append("WARNING: You have connected to the server without verifying its identity.");
                    msg.append("\nThis means that someone could impersonate the server and steal your sensitive information.");
                }
                // The server-side note is added after any endpoint warning with a blank line
                // between them; nothing is printed when no warning applies.
                if (trusted != ConnectionSecurityStatus.TRUSTED) {
                    if (msg.length() > 0) {
                        msg.append("\n\n");
                    }
                    msg.append("The server does NOT trust this connection, and so may restrict the commands you are able to execute.");
                }
                if (msg.length() > 0) {
                    msg.append("\n");
                    controller.session.printLine(msg.toString(), false);
                }
            }
        } catch (Throwable tt) {
        }

        controller.session.inputBar.requestAbort();
        controller.session.textArea.setEnabled(true);
        DisplayCommand.loadSettings(controller.session);
        // The prompt is shown only at the start of a line, so it isn't appended to a line that is
        // partly written.
        if (controller.session.atLineStart) {
            controller.session.showPrompt();
        }
        controller.session.textArea.requestFocus();
    }
}
