package archive;

import arc.archive.ca.impl.io.ArchiveReader;

/**
 * A worker of a chunked archive reader: runs its task, then waits idle for the next one until it
 * is stopped.
 */
public final class ReaderThread implements Runnable {
	private final ArchiveReader reader;
	private Runnable task;
	private boolean stopped;

	public ReaderThread(ArchiveReader reader, Runnable task) {
		this.reader = reader;
		this.task = task;
	}

	/**
	 * Stops the thread once its current task is done.
	 */
	public synchronized void initialize() {
		stopped = true;
		notifyAll();
	}

	public synchronized void execute(Runnable runnable) {
		task = runnable;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			while (true) {
				Runnable r;
				synchronized (this) {
					while (task == null && !stopped) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					if (task == null) return;
					r = task;
					task = null;
				}
				r.run();
				reader.recycleThread(this);
			}
		} finally {
			reader.threadFinished(this);
		}
	}
}
