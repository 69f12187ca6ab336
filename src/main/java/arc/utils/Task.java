/*
 * Tracks counters for the Task bound to the current thread: each public static method looks it up
 * through the currentTask ThreadLocal and does nothing when none is bound. begin pushes any
 * running TransferStats onto a stack and starts fresh ones, and endTask pops them back, so nested
 * begin/end pairs restore the outer counters. Readers create stats lazily, and the total,
 * completed and failed getters fall back to a delegate task while their own value is unset. Abort
 * checks walk the parent chain, taking one task lock at a time.
 */
package arc.utils;

import archive.ContentEntry;
import archive.Clock;
import archive.ResourceKey;
import archive.StringUtils;
import archive.Timeout;
import archive.TransferStats;
import archive.TypeMethods;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Tracks the progress of the task associated with the current thread.
 */
public abstract class Task implements TypeMethods, Runnable {
    private static Timeout TASK_WARNING_MSEC = new Timeout(300000L);
    /**
     * Read under the task's lock in throwIfAborted, where values 4 and 5 mean aborted.
     */
    private volatile int state;
    /**
     * Maps each thread to its Task; current() reads it and every static entry point acts on that
     * task.
     */
    private static ThreadLocal currentTask = new ThreadLocal();
    private static ThreadLocal contextLocal = new ThreadLocal();
    private static Map registry = new HashMap();
    private static long totalTime = 0;
    private static long totalSamples = 0;
    private static long totalErrors = 0;
    private static Thread owner = null;

    /**
     * Walked by throwIfAborted, so an abort anywhere up the chain stops this task too.
     */
    private Task parent;
    /**
     * Consulted by getTotal, getCompleted and getFailed when this task's own value is unset.
     */
    private Task delegate;
    private TransferStats stats;
    /**
     * Holds outer stats while nested begin/end pairs run; finish pops them back in LIFO order.
     */
    private final Stack stack = new Stack();

    public boolean equals(Object object) {
        if (object instanceof Task) {
            // Every task has id 0, so any two tasks compare equal.
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Appending a null String writes "null", so the result is always "null (id) 0".
        buf.append((String) null).append(" (id) ").append(0L);
        return buf.toString();
    }

    /**
     * Always false, so the ExAborted message always takes its evaluating branch.
     */
    public final synchronized boolean isCounting() {
        return false;
    }

    private static Task current() {
        return (Task) currentTask.get();
    }

    /**
     * Checks whether the task of the current thread, or one of its parents,
     * was aborted, and if so throws Task$ExAborted.
     */
    public static void checkAborted() {
        Task task = current();
        if (task != null) {
            task.throwIfAborted();
        }
    }

    private void throwIfAborted() {
        // Each task's lock is released before moving to its parent, so no two task locks are ever
        // held together; with a child in state 0 and a parent in state 4, the exception names the
        // parent.
        Task task = this;
        while (true) {
            synchronized (task) {
                // States 4 and 5 both count as aborted.
                if (task.state == 4 || task.state == 5) {
                    throw new ExAborted(null, task);
                }
                contextLocal.get();
                task = task.parent;
            }
            if (task == null) {
                return;
            }
        }
    }

    /**
     * Returns the total of this task, falling back to the delegate while unset.
     */
    public final long getTotal() {
        // The total is the stats' startTime; a value of zero or less moves on to the delegate.
        // Since begin stores -1, a begun task reports its delegate's total, or -1 when it has
        // none.
        Task task = this;
        while (true) {
            Task delegate = null;
            long total = 0;
            synchronized (task) {
                TransferStats stats = task.stats();
                total = stats.startTime;
                if (total <= 0) {
                    delegate = task.delegate;
                }
            }
            if (delegate == null) {
                return total;
            }
            task = delegate;
        }
    }

    /**
     * Returns the completed iteration count for this task.
     */
    public final synchronized long getCompleted() {
        // A sentCount of zero or less defers recursively to the delegate, so a task with no
        // delegate and no sends reports 0.
        Task delegate = null;
        long sent = 0;
        synchronized (this) {
            TransferStats stats = stats();
            sent = stats.sentCount;
            if (sent <= 0) {
                delegate = this.delegate;
            }
        }
        return delegate == null ? sent : delegate.getCompleted();
    }

    /**
     * Returns the failed iteration count for this task.
     */
    public final synchronized long getFailed() {
        // Only exactly -1 defers to the delegate; a receivedCount of 0 is returned as it is.
        Task delegate = null;
        long failed;
        synchronized (this) {
            TransferStats stats = stats();
            failed = stats.receivedCount;
            if (failed == -1) {
                delegate = this.delegate;
            }
        }
        return delegate == null ? failed : delegate.getFailed();
    }

    private synchronized void start(String msg, long now, List samples) {
        // A nested start keeps the outer stats so finish can restore them.
        if (this.stats != null) {
            /*
             * Push the currently running stats onto the stack.
             */
            stack.push(this.stats);
        }
        /*
         * Now create new stats for this task.
         */
        this.stats = new TransferStats();
        this.stats.samples = samples;
        this.stats.startTime = now;
        this.stats.errors = Clock.now();
    }

    private synchronized void finish() {
        if (stats == null) {
            return;
        }
        if (!(stats.errors > -1)) {
            throw new AssertionError("Ending a task (id=" + 0L
                                         + ") which has not begun.");
        }
        Clock.now();
        // With an empty stack stats becomes null, and the next stats() call creates fresh ones.
        stats = stack.isEmpty() ? null : (TransferStats) stack.pop();
    }

    private synchronized TransferStats stats() {
        // Lazy creation means readers never see null, but a mere getter call can create stats.
        return stats == null ? stats = new TransferStats()
                                : stats;
    }

    private synchronized void incrementStamp(String id, long hits) {
        TransferStats stats = stats();
        ResourceKey entry = null;
        // Only the first sample whose name matches id is changed, and a null id matches a null
        // name; an unknown id is ignored and nothing is added.
        if (!ContentEntry.isEmpty(stats.samples)) {
            for (Iterator sampleIter = stats.samples.iterator(); sampleIter.hasNext();) {
                ResourceKey sibling = (ResourceKey) sampleIter.next();
                if (StringUtils.equalsNullSafe(sibling.name, id)) {
                    entry = sibling;
                    break;
                }
            }
        }
        if (entry == null) {
            return;
        }
        entry.stamp++;
    }

    private synchronized void addSentCount(long count) {
        TransferStats stats = stats();
        // The count is added as given, so a negative count lowers the total.
        stats.sentCount += count;
    }

    /**
     * Begins new stats on the task of the current thread, if any.
     */
    public static void begin(String contextname, long hits, List samples) {
        Task task = current();
        if (task == null) {
            return;
        }
        // Passing -1 as the start time leaves getTotal deferring to the delegate for these stats.
        task.start(null, -1, samples);
    }

    /**
     * Ends the current stats of the task of the current thread, if any.
     */
    public static void endTask() {
        Task task = current();
        if (task == null) {
            return;
        }
        task.finish();
    }

    public static void addSent(long sent) {
        Task task = current();
        if (task != null) {
            task.addSentCount(sent);
        }
    }

    public static void addStamp(String stampObject, long stampID) {
        Task task = current();
        if (task != null) {
            task.incrementStamp(stampObject, stampID);
        }
    }

    /**
     * Sets the counter of the named unit (e.g. "bytes") of the task of the current thread.
     */
    public static void setUnitsCompleted(String unit, long value) {
        Task task = current();
        if (task != null) {
            task.setStamp(unit, value);
        }
    }

    private synchronized void setStamp(String id, long value) {
        TransferStats stats = stats();
        // The first sample with a matching name is overwritten; with no match the stats stay as
        // they were.
        if (!ContentEntry.isEmpty(stats.samples)) {
            for (Iterator sampleIter = stats.samples.iterator(); sampleIter.hasNext();) {
                ResourceKey sibling = (ResourceKey) sampleIter.next();
                if (StringUtils.equalsNullSafe(sibling.name, id)) {
                    sibling.stamp = value;
                    return;
                }
            }
        }
    }

    /**
     * Indicates that the current task was 'interrupted' into an immediate stop.
     */
    public static class ExAborted extends RuntimeException {

        public ExAborted(Object sender, Task task) {
            super(message(sender, task));
        }

        /**
         * Failures are appended only when above zero, and the total only when positive; completed
         * 3, failed 1 and total 10 give "Task (id=0) explicitly aborted :evaluating, completed 3
         * [1 failed] of 10".
         */
        private static String message(Object sender, Task task) {
            String msg = "Task (id=" + 0L + ") explicitly aborted";
            if (sender != null) {
                msg += " by " + sender;
            }
            if (task.isCounting()) {
                msg += " :counting, total=" + task.getTotal();
            } else {
                msg += " :evaluating, completed " + task.getCompleted();
                if (task.getFailed() > 0) {
                    msg += " [" + task.getFailed() + " failed]";
                }
                if (task.getTotal() > 0) {
                    msg += " of " + task.getTotal();
                }
            }
            return msg;
        }
    }
}
