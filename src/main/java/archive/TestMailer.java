package archive;

import arc.mail.MailAccount;
import arc.shell.test.TestCmd;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Mails test results (HTML) from the sender to the recipients through the SMTP server of the
 * account. A failed run is sent with high priority.
 */
public final class TestMailer {
	public final MailAccountHolder accountHolder = new MailAccountHolder();
	public List<String> to;
	public String from;

	public void send(TestCmd.Outcome outcome, String subject, String htmlBody) throws IOException {
		final MailAccount account = accountHolder.account;
		if (to == null || to.isEmpty()) {
			throw new IOException("test -mail: no recipients (mail.to)");
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", account.host);
		if (account.port != null) {
			props.put("mail.smtp.port", String.valueOf(account.port));
		}
		props.put("mail.smtp.connectiontimeout", MailAccount.timeout);
		props.put("mail.smtp.timeout", MailAccount.timeout);
		props.put("mail.smtp.ssl.enable", String.valueOf(account.sslEnabled));
		props.put("mail.smtp.starttls.enable", String.valueOf(account.tlsEnabled));
		Authenticator auth = null;
		if (account.user != null) {
			props.put("mail.smtp.auth", "true");
			auth = new AccountAuthenticator(account);
		}
		Session session = Session.getInstance(props, auth);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			for (String recipient : to) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			}
			message.setSubject(subject);
			message.setSentDate(new Date());
			if (outcome != TestCmd.Outcome.PASS) {
				message.setHeader("X-Priority", "1");
			}
			message.setContent(htmlBody, "text/html; charset=UTF-8");
			Transport.send(message);
		} catch (MessagingException e) {
			throw new IOException("test -mail: sending to " + to + " through " + account.host + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Logs on to the SMTP server with the account's user and password.
	 */
	private static final class AccountAuthenticator extends Authenticator {
		private final MailAccount account;

		AccountAuthenticator(MailAccount account) {
			this.account = account;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(account.user, account.password);
		}
	}
}
