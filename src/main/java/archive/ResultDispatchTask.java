/*
 * Applies a fetched login-method list to the dialog on the event thread, skipping it when the
 * owning login task was cancelled.
 */
package archive;

import java.util.List;

final class ResultDispatchTask implements Runnable {
	private LoginTask owner;
	private List list;

	ResultDispatchTask(LoginTask owner, List objects) {
		this.owner = owner;
		this.list = objects;	
	}
	
	@Override
	public final void run() {
		if (owner.isCancelled()) {
			return;
		}

		LoginDialog.setLoginMethods(owner.dialog, list);

	}
}
