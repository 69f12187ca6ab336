/*
 * Pushes a loaded provider list into the login dialog as a Runnable, doing nothing if its loader
 * was already cancelled.
 */
package archive;

import java.util.List;

final class ListUpdateTask implements Runnable {
	private DomainProviderLoader owner;
	private List list;

	ListUpdateTask(DomainProviderLoader owner, List objects) {
		this.owner = owner;
		this.list = objects;	
	}
	
	@Override
	public final void run() {
		if (owner.isCancelled()) {
			return;
		}

		LoginDialog.setProviders(owner.owner, list);

	}
}
