/*
 * Turns a thrown object into a FailureInfo with a short message for the user, choosing the first
 * matching type in a fixed order of instanceof checks. Wrapped exceptions are unwrapped
 * recursively, unknown-host failures name the proxy or server held by the LoginDialog, and SSL
 * handshake failures are refined by their cause and message. Anything unmatched becomes a fatal
 * failure whose text joins the messages of the whole cause chain.
 */
package archive;

import arc.exception.FailureInfo;
import arc.exception.FailureInfo.Severity;
import arc.exception.WrappedException;
import arc.mf.client.RemoteServer.ExConnect;
import arc.mf.client.RemoteServer.ExSSLConnect;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExAuthenticationFailureAttemptsRemain;
import arc.mf.client.ServerClient.ExAuthenticationFailureLocked;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExLoginIdentityFailure;
import arc.mf.client.ServerClient.ExNotAuthorized;
import arc.network.secure.ExEmptyTrustStore;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Maps exceptions to user friendly failure info objects.
 */
public class FailureMapper
{
	/**
	 * Supplies the proxy setting and host names for unknown-host messages, and is set once by the
	 * constructor.
	 */
	public final LoginDialog server;

	/**
	 * Converts the exception to a failure info object.
	 * @param t - the thrown object
	 * @return - the failure info object
	 */
	public FailureInfo toFailureInfo(Throwable t)
	{
		FailureInfo fi;
		// A wrapper is mapped by its cause, recursing through nested wrappers. The specific
		// authentication failures are tested before ExAuthenticationFailure, so if they extend it
		// they still keep their own text.
		if (t instanceof WrappedException)
		{	fi = toFailureInfo(t.getCause());
		}
		else
		if (t instanceof ExAuthenticationFailureAttemptsRemain)
		{	fi = new FailureInfo(String.format("Authentication failure, %s attempts remaining", ((ExAuthenticationFailureAttemptsRemain)t).attemptsRemaining));
		}
		else
		if (t instanceof ExAuthenticationPasswordExpired)
		{	fi = new FailureInfo("Authentication failure, password expired");
		}
		else
		if (t instanceof ExAuthenticationFailureLocked)
		{	fi = new FailureInfo("Account locked, contact administrator");
		}
		else
		if (t instanceof ExAuthenticationFailure)
		{	fi = new FailureInfo("Authentication failure");
		}
		else
		if (t instanceof ExNotAuthorized)
		{	fi = new FailureInfo("Not authorized: "+ ((ExNotAuthorized)t).getMessage());
		}
		else
		if (t instanceof UnknownHostException)
		{	if (this.server.isProxyEnabled())
			{	fi = new FailureInfo(String.format("Proxy server '%s' is unknown", this.server.getProxyServer()));
			}
			else
			{	fi = new FailureInfo(String.format("Server '%s' is unknown", this.server.getServer()));
			}
		}
		else
		if (t instanceof ConnectException)
		{	fi = new FailureInfo("Service unavailable");
		}
		else
		if (t instanceof ExConnect)
		{	fi = new FailureInfo("Cannot establish connection to server");
		}
		else
		if (t instanceof ExSSLConnect)
		{	fi = new FailureInfo("Cannot establish connection to server using SSL");
		}
		else
		if (t instanceof SSLException)
		{	SSLException se = (SSLException)t;
			// Handshake failures get specific advice, while any other SSLException gets a generic
			// fatal message.
			if (se instanceof SSLHandshakeException)
			{	SSLHandshakeException she = (SSLHandshakeException)se;
				// The message is embedded in the certificate-validation detail text and searched
				// for alert names in the third case.
				String msg = she.getMessage();
				Throwable thr = she.getCause();
				// The checks run in order: empty trust store, then certificate validation error,
				// then a message naming bad_certificate or certificate_unknown, and otherwise a
				// fatal negotiation failure.
				if (thr instanceof ExEmptyTrustStore)
				{	fi = new FailureInfo("No local trust certificates installed.", "<html>Install the server certificate into the local trust store to allow SSL connection.</html>");
				}
				else
				if (thr instanceof CertificateException)
				{	fi = new FailureInfo("Failed to validate server certificate.", "<html><p>"+msg+"</p><p>Ensure that the server certificate is installed in the local trust store.</p></html>");
				}
				else
				if (msg.contains("bad_certificate") || msg.contains("certificate_unknown"))
				{	fi = new FailureInfo("Server failed to validate client certificate.", "<html>Ensure that you have an identity installed in the local trust store and <br/>that the certificate is installed in the trust store of the server.</html>");
				}
				else
				{	fi = new FailureInfo("Failed to negotiate SSL security.", "<html>Could not negotiate SSL configuration with the server.<br/>Contact your administrator.</html>", Severity.FATAL);
				}
			}
			else
			{	fi = new FailureInfo("SSL connection failed", "<html>SSL connection could not be established.<br/>Contact your administrator.</html>", Severity.FATAL);
			}

		}
		else
		if (t instanceof ExLoginIdentityFailure)
		{	fi = new FailureInfo("Authentication failure");
		}
		else
		{	String desc = t.getLocalizedMessage();
			// Appends each cause's message on its own line, so a failure with message A caused by
			// one with message B gives "A\nB". A null message becomes the text null through string
			// concatenation.
			for (Throwable th=t.getCause(); th!=null; th=th.getCause())
			{	desc += "\n"+ th.getLocalizedMessage();
			}
			// The joined text serves as both message and detail and is marked fatal, unlike most
			// specific cases, which pass no severity.
			fi = new FailureInfo(desc, desc, Severity.FATAL);
		}
		return fi;
	}

	/**
	 * Creates a mapper using the given server communication details.
	 * @param server - server details
	 */
	public FailureMapper(LoginDialog server)
	{
		// The mapper keeps the dialog reference, so each mapping reads the dialog's proxy and
		// server values at that moment.
		this.server = server;
	}
}
