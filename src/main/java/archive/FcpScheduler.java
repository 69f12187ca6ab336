package archive;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.LinkedList;
import java.util.List;

/**
 * A named pool of worker threads that hands each submitted work item to a Handler. finish()
 * (and start(), which drains the queue too) waits for all work submitted so far and rethrows the
 * first failure; stop() ends the threads.
 */
public final class FcpScheduler {

	private final ExecutorService pool;
	private final Handler handler;
	private final List pending = new LinkedList();

	public FcpScheduler(String name, int threads, Handler handler) {
		this.handler = handler;
		this.pool = Executors.newFixedThreadPool(Math.max(1, threads), new Workers(name));
	}

	public synchronized void submit(final Object work) {
		pending.add(pool.submit(new Work(work)));
	}

	/** Makes the pool's daemon threads, each with the scheduler's name. */
	private static final class Workers implements ThreadFactory {
		private final String name;

		Workers(String name) {
			this.name = name;
		}

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		}
	}

	/** Hands one work item to the handler. */
	private final class Work implements Callable {
		private final Object work;

		Work(Object work) {
			this.work = work;
		}

		public Object call() throws Exception {
			handler.execute(work);
			return null;
		}
	}

	public void finish() {
		Throwable first = null;
		while (true) {
			Future f;
			synchronized (this) {
				if (pending.isEmpty()) {
					break;
				}
				f = (Future) pending.remove(0);
			}
			try {
				f.get();
			} catch (java.util.concurrent.ExecutionException e) {
				if (first == null) {
					first = e.getCause();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				first = e;
				break;
			}
		}
		if (first != null) {
			throw sneakyThrow(first);
		}
	}

	public void start() {
		finish();
	}

	public void stop() {
		pool.shutdown();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
