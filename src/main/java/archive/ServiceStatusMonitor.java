/*
 * Polls a server task's status on a worker thread until stopped. start calls onStart, then takes
 * an idle MonitorWorker from the shared stack or starts a new thread, and hands itself over; the
 * worker runs poll, which waits pollInterval milliseconds before each system.session.task.describe
 * request and passes each returned task to onStatus. stop, also reached through perform, sets the
 * flag, calls onStop and wakes the waiting poll so it returns without finishing the interval.
 */
package archive;

import arc.mf.client.ServiceStatus;

import java.util.Stack;

/**
 * This class periodically checks a server connection to ascertain the
 * status of a long-lived task. You call the start method in order to
 * start polling, and the stop method to stop.
 */
public final class ServiceStatusMonitor implements Callback
{
    private AbstractServerConnection connectionSource;
    private long generation;
    private long taskId;
    private long pollInterval;
    private boolean started;
    private boolean stopped;
    private ServiceStatusListener listener;

    public ServiceStatusMonitor(AbstractServerConnection connection, long generation, long taskId, long pollInterval, ServiceStatusListener listener)
    {
        this.connectionSource = connection;
        this.generation = generation;
        this.taskId = taskId;
        stopped = false;
        started = false;
        this.pollInterval = pollInterval;
        this.listener = listener;
    }

    public final synchronized void start()
    {
        // Repeated starts do nothing, even after stop, so a monitor is handed to a worker only
        // once.
        if (started) {
            return;
        }
        started = true;
        listener.onStart();

        MonitorWorker worker;

        // Locking the stack keeps the pop-or-create step atomic with respect to workers pushing
        // themselves back.
        synchronized (idleWorkers) {
            if (idleWorkers.isEmpty()) {
                worker = new MonitorWorker();
                new Thread(worker, "Service Status Monitor").start();
            } else {
                worker = (MonitorWorker) ServiceStatusMonitor.idleWorkers.pop();
            }

            worker.setMonitor(this);
        }
    }

    /**
     * Holds this object's lock for the whole loop except while waiting, which is when stop can
     * take it.
     */
    final synchronized void poll()
    {
        while (!stopped) {
            try {
                // A timed wait, so stop's notifyAll ends it early; interruptions are swallowed and
                // the loop checks stopped again.
                wait(pollInterval);
            } catch (Throwable e) {
            }

            // Checked again after waking because stop may have run during the wait.
            if (!stopped) {
                // Any failure in this attempt is swallowed, so polling goes on at the next
                // interval.
                try {
                    // A fresh clone for each request, closed in finally whether or not the request
                    // succeeds.
                    AbstractServerConnection connection = connectionSource.cloneConnection(true);

                    try {
                        XmlBuilder args = new XmlBuilder();
                        // Identifies the task by taskId, with generation as the gen attribute.
                        args.element("id", new String[]{"gen",
                                String.valueOf(generation)}, taskId);
                        args.flag("if-possible", true);
                        XmlElement response = connection.invokeServiceWithArgs(
                            "system.session.task.describe", args.toXml());
                        XmlElement t;

                        // A reply without a task element produces no status callback.
                        if ((t = response.getElement("task", false)) != null) {
                            ServiceStatus status = new ServiceStatus(t);
                            listener.onStatus(status);
                        }
                    } finally {
                        connection.close();
                    }
                } catch (Throwable e) {
                }
            } else {
                return;
            }
        }
    }

    public final synchronized void stop()
    {
        if (stopped) {
            return;
        }
        stopped = true;
        listener.onStop();
        // Wakes the poll loop waiting on this object.
        notifyAll();
    }

    @Override
    public final void perform()
    {
        stop();
    }

    /**
     * Shared stack of idle workers; the shown code reaches it only while synchronized on the stack
     * itself.
     */
    static Stack idleWorkers = new Stack();
}
