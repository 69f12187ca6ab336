package arc.utils;

/**
 * Indicates that the current task was 'interrupted' into an immediate stop.
 */
public class Task$ExAborted extends RuntimeException {

    public Task$ExAborted(Object sender, Task task) {
        // The message is built while the exception is constructed, and building it locks the task
        // for each count read.
        super(message(sender, task));
    }

    private static String message(Object sender, Task task) {
        String msg = "Task (id=" + 0L + ") explicitly aborted";
        if (sender != null) {
            msg += " by " + sender;
        }
        // isCounting always returns false, so the evaluating branch is the one used, for example
        // "... :evaluating, completed 3 [1 failed] of 10".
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
