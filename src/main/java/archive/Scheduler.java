package archive;

import java.util.Vector;

/**
 * Runs {@link ScheduledTask}s on one worker thread when their deadlines pass. The queue is
 * ordered by deadline; the tasks themselves insert and remove entries while holding this
 * scheduler's monitor, which also guards {@code nextOrdinal}.
 */
public final class Scheduler {

    /**
     * The waiting tasks, earliest deadline first.
     */
    final Vector tasks = new Vector();

    /**
     * The number of tasks the worker has started so far; a new task records it as its ordinal.
     */
    int nextOrdinal;

    /**
     * The thread that runs the tasks.
     */
    final Thread worker;

    public Scheduler(String name) {
        worker = new Thread(new Worker(), name);
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * The body of the worker thread.
     */
    private final class Worker implements Runnable {
        public void run() {
            serve();
        }
    }

    private void serve() {
        while (true) {
            ScheduledTask due;
            synchronized (this) {
                while (true) {
                    long wait = 0;
                    if (!tasks.isEmpty()) {
                        ScheduledTask first = (ScheduledTask) tasks.elementAt(0);
                        wait = first.deadline - System.currentTimeMillis();
                        if (wait <= 0) {
                            tasks.removeElementAt(0);
                            nextOrdinal++;
                            due = first;
                            break;
                        }
                    }
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            try {
                due.runIfActive();
            } catch (Throwable t) {
                // One failing task does not stop the others.
                t.printStackTrace();
            }
        }
    }
}
