/*
 * Holds a mutable mail account reference that starts as a freshly constructed MailAccount.
 */
package archive;

import arc.mail.MailAccount;

public final class MailAccountHolder {
	public MailAccountHolder() {
		this(new MailAccount());
	}
	private MailAccountHolder(MailAccount account) {
		this.account = account;
	}

	public MailAccount account = null;
}
