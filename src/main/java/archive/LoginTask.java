/*
 * Fetches the server's login methods on a background thread and hands the results to the Swing
 * event thread. fetchLoginMethods opens a session, invokes the method-describe service, and turns
 * fatal or error failures into a synthetic error element so both paths are reported alike. Enabled
 * methods pass through CertificateFilter and IdentityMapper to become AuthIdentity objects.
 * Results and messages are posted with SwingUtilities.invokeLater, and ResultDispatchTask checks
 * the shared cancelled flag before applying them to the dialog.
 */
package archive;

import arc.exception.FailureInfo;
import arc.exception.FailureInfo.Severity;
import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

final class LoginTask implements Runnable {
	
	LoginDialog dialog;
	/**
	 * Set by cancel and read by isCancelled from different threads, so both accessors are
	 * synchronized.
	 */
	private boolean cancelled;

	public LoginTask(LoginDialog dialog) {
		this.dialog = dialog;
	}

	public final synchronized boolean isCancelled() {
		return this.cancelled;
	}
	
	public final synchronized void cancel() {
		this.cancelled = true;
	}
	
	/**
	 * Returns null when the call failed, the server reported an error, or the response had no
	 * method elements.
	 */
	private List fetchLoginMethods() throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
		List authIdentities = null;

		XmlElement response = null;
		FailureMapper fm = new FailureMapper(dialog);
		try {
			RemoteServer server = new RemoteServer(dialog.createConnectionConfig());
			server.applyConnectionInfo(dialog.getProxySettings());
			
			AbstractServerConnection connection = server.getSession();

			try {
				
				connection.setCompressOutput(dialog.compressCheck.isSelected());

				response = connection.invokeService("authentication.login.method.describe");

			} finally {
				// Closed in finally so the session is released even when the service call throws.
				connection.close();
			}

		} catch (Throwable x) {
			
			// Fatal and error failures become an error element shaped like a server reply; other
			// severities leave the response null, so nothing is reported or posted.
			FailureInfo f2 = fm.toFailureInfo(x);
			
			if (f2.severity == Severity.FATAL) {
				MessageBuilder builder = new MessageBuilder();
				builder.startElement("error", (String[]) null);
				builder.addElement("summary", null, f2.summary);
				builder.addElement("full-description", null, f2.description);
				builder.endElement();
				
				response = builder.docMaker.getRoot();
			}
			else if (f2.severity == Severity.ERROR) {
				MessageBuilder builder = new MessageBuilder();
				builder.startElement("error", (String[]) null);
				builder.addElement("summary", null, f2.summary);
				builder.addElement("full-description", null, f2.description);
				builder.endElement();
				
				response = builder.docMaker.getRoot();

				
			}
		}

		if (response != null) {

			XmlElement error = response.getChild("error", false);
			
			// If there is no error
			if (error == null) {
				Collection methodElements = response.getAll("method");
				ObjectMatcher filter = new CertificateFilter(this);
				PathQuery mapper = new IdentityMapper(this);

				// keep the enabled methods and map each to an identity
				if (methodElements != null) {
					authIdentities = new ArrayList();
					for (Object element : methodElements) {
						Object identity;
						// The assignment inside the condition means the mapper runs only for
						// elements the filter accepts.
						if (filter.matches(element) && (identity = mapper.evaluate(element)) != null) {
							authIdentities.add(identity);
						}
					}
				}

				// A lone method with that credential name is removed, leaving an empty list
				// instead of a one-item list.
				if (ListUtil.size(authIdentities) == 1) {
					AuthIdentity single = (AuthIdentity)authIdentities.get(0);
					if (StringUtils.equalsNullSafe(single.name, "mediaflux-credential")) {
						authIdentities.remove(0);
					}
				}

				// run posts the returned list again after this method returns.
				postResults(authIdentities);
				
				class ClearStaleError implements Runnable {
				public void run() {
				// Clears only errors left by earlier certificate failures, so other error text
				// stays visible after a successful describe.
				if (StringUtils.startsWithSafe(
						dialog.errorLabel.getText(), 
						"Server failed to validate client certificate.")
						||
						StringUtils.startsWithSafe(
								dialog.errorLabel.getText(), 
								"Selected certificate cannot be used for login.")
						||
						StringUtils.startsWithSafe(
								dialog.errorLabel.getText(), 
								"Failed to validate server certificate.")
						||
						StringUtils.startsWithSafe(
								dialog.errorLabel.getText(), 
								"No local trust certificates installed.")) {
						dialog.clearError();
						dialog.loginButton.setEnabled(true);
				}
				}
				}
				SwingUtilities.invokeLater(new ClearStaleError());

			} else {
				final String summary = error.getValue("summary");
				final String fullDescription = error.getValue("full-description");
				class ShowServerError implements Runnable {
				public void run() {

				// A client-certificate rejection names the selected certificate when one is
				// chosen; otherwise it clears the methods and explains mutual trust.
				if (StringUtils.isNotEmpty(summary) && summary.indexOf("Server failed to validate client certificate.") >= 0) {
									
					CertificateItem item = (CertificateItem) dialog.certificateBox.getSelectedItem();					
					String certificate = item == null ? null : item.keyId;
					
					if (StringUtils.isNotEmpty(certificate)) {
						dialog.showFailure(new FailureInfo(summary,
								"'"+certificate+"' certificate is not trusted by the server."));
						dialog.focusEmptyField();
						dialog.loginButton.setEnabled(false);
					}
					else {
						postResults(null);
						dialog.showFailure(new FailureInfo(summary, "Server requires mutual trust. Please use \n" + "trusted certificate to establish trust with the server.\n"));
						dialog.focusEmptyField();
						dialog.loginButton.setEnabled(false);
					}
				} else 
					if (StringUtils.isNotEmpty(summary)) {
						// A connection failure clears the error and re-enables login instead of
						// showing a message.
						if (summary.indexOf("Cannot establish connection to server.") >= 0) {
							dialog.clearError();
							dialog.focusEmptyField();
							dialog.loginButton.setEnabled(true);
						} else
							if (summary.indexOf("Failed to validate server certificate.") >= 0) {
								dialog.showFailure(new FailureInfo(summary, "Try connecting with 'Allow Untrusted' checkbox selected.\n"));
								dialog.focusEmptyField();
								dialog.loginButton.setEnabled(false);
							} else
								if (summary.indexOf("No local trust certificates installed.") >= 0) {
									// With allow-untrusted selected, a missing local trust store
									// is not reported.
									if (dialog.allowUntrustedCheck.isSelected() == false) {
										dialog.showFailure(new FailureInfo(summary, fullDescription));
										dialog.focusEmptyField();
										dialog.loginButton.setEnabled(false);
									}
								}
						// Each non-empty summary outside the client-certificate branch clears the
						// method list here.
						postResults(null);	
					} else {
						// An error element without a summary is treated as no error.
						dialog.clearError();
						dialog.focusEmptyField();
						dialog.loginButton.setEnabled(true);
					}	

				}
				}
				SwingUtilities.invokeLater(new ShowServerError());
			}

		}

		return authIdentities;
	}

	@Override
	public final void run() {
		
		// Any exception from the fetch is swallowed and nothing further is posted.
		try {
			List authIdentities = fetchLoginMethods();
			postResults(authIdentities);
		}
		catch (Throwable ex) {
			return;
		}
	}

	/**
	 * Defers to the event thread, where ResultDispatchTask drops the list if this task was
	 * cancelled by then.
	 */
	private void postResults(List authIdentities) {

		SwingUtilities.invokeLater(new ResultDispatchTask(this, authIdentities));
	}
}
