/*
 * A reusable thread body for ServiceStatusMonitor: it waits until setMonitor hands over a monitor,
 * runs that monitor's polling loop until it returns, then clears it and pushes itself onto the
 * shared idle stack.
 */
package archive;

final class MonitorWorker implements Runnable
{
    private ServiceStatusMonitor monitor;
    private boolean running = false;

    public MonitorWorker()
    {
    }

    @Override
    public final synchronized void run()
    {
        while (true) {
            while (monitor == null) {
                try {
                    // wait releases this object's lock so setMonitor can run; the loop checks
                    // again after each wakeup, and interruptions are ignored.
                    wait();
                } catch (Throwable e) {
                }
            }

            try {
                monitor.poll();
            } finally {
                // Runs even if poll throws, clearing the monitor before the worker goes back on
                // the stack.
                monitor = null;

                synchronized (ServiceStatusMonitor.idleWorkers) {
                    ServiceStatusMonitor.idleWorkers.add(this);
                }
            }
        }
    }

    public final synchronized void setMonitor(ServiceStatusMonitor monitor)
    {
        this.monitor = monitor;
        notifyAll();
    }
}
