package archive;

/**
 * A {@code ScheduledTask} is queued with a {@link Scheduler}, ordered by
 * its deadline. A {@code ScheduledTask} can be cancelled up to the
 * moment when it begins executing.
 */
public abstract class ScheduledTask {

    /**
     * The scheduler's ordinal value at the time this task was created.
     */
    int ordinal;

    /**
     * The target absolute system time at which this task is
     * due to be executed. This may be tested against
     * {@link System#currentTimeMillis()}.
     */
    long deadline;

    /**
     * The scheduler to which this task is bound. Each task is
     * scheduled with exactly one {@link Scheduler} and never
     * migrates.
     */
    private Scheduler scheduler;

    /**
     * A cancelled state bit.
     */
    private boolean cancelled;

    /**
     * Cancels the task permanently. If this task is still waiting to run,
     * it will be removed from the scheduling queue and will never run.
     */
    public final synchronized void cancel() {
        // Only the first call does anything. A second cancel returns at once and does not scan the
        // queue again.
        if (cancelled) return;
        cancelled = true;

        /* Remove the task from the scheduler; */
        synchronized (scheduler) {
            for (int i = 0; i < scheduler.tasks.size(); i++) {
                if (scheduler.tasks.elementAt(i) == this) {
                    // Removal is by identity, so another task with the same deadline stays queued.
                    scheduler.tasks.removeElementAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Runs the task, if it has not been cancelled.
     *
     * @return {@code 0} if the task was cancelled before it could
     * be run, {@code 1} otherwise.
     */
    final synchronized int runIfActive() {
        // The check and the run happen under the task's monitor. A cancel() that takes the monitor
        // first makes this return 0, and a cancel() during run() waits until run() returns.
        if (cancelled) return 0;
        run();
        return 1;
    }

    /**
     * The work performed by this task.
     */
    public abstract void run();

    /**
     * Schedules a new task within the given scheduler, due
     * {@code delay} milliseconds from now.
     */
    public ScheduledTask(Scheduler scheduler, int delay) {
        /* The new task becomes due for processing */
        deadline = System.currentTimeMillis() + delay;
        this.scheduler = scheduler;
        cancelled = false;

        /* Enqueue the new task, keeping the queue ordered by deadline: */
        synchronized (this.scheduler) {
            // The ordinal is read under the scheduler's monitor, together with the queue
            // insertion.
            ordinal = this.scheduler.nextOrdinal;
            int i = 0;
            for (; i < this.scheduler.tasks.size(); i++) {
                ScheduledTask task = (ScheduledTask) this.scheduler.tasks.elementAt(i);
                // The strict less-than places the new task after queued tasks with an equal
                // deadline, so ties stay in insertion order.
                if (deadline < task.deadline) break;
            }
            this.scheduler.tasks.insertElementAt(this, i);

            /*
             * If we aren't scheduling from the scheduler's own worker thread,
             * wake the scheduler so that it sees the new task.
             */
            if (Thread.currentThread() != this.scheduler.worker) {
                this.scheduler.notifyAll();
            }
        }
    }
}
