/*
 * Runs one PingTester.doPing call on its own thread behind a start gate: run() waits on the
 * worker's monitor until start() is called, then stores the reply or the thrown error.
 * awaitCompletion() waits until finished and rethrows any error. All three methods synchronize on
 * the worker, and wait() releases the monitor so the other side can enter.
 */
package archive;

final class PingWorker implements Runnable {

    private AbstractServerConnection server;
    private long size;
    private boolean encrypt;
    private Throwable error;
    XmlElement result;
    private boolean started;
    private boolean finished;

    public PingWorker (AbstractServerConnection server, long size, boolean encrypt) {
        this.server = server;
        this.size = size;
        this.encrypt = encrypt;
        this.error = null;
        this.result = null;
        this.started = false;
        this.finished = false;
    }

    public synchronized final void start() {
        if (!this.started) {
            this.started = true;
            notify();
        }
    }

    public synchronized final void awaitCompletion() {
        while (!this.finished) {
            try {
                // Interrupts are swallowed and the loop re-checks the flag, so this returns only
                // once run() has finished.
                wait();
            } catch (Throwable t) {
                /* Ignore */
            }
        }
        if (this.error != null) {
            // sneakyThrow always throws; this throw exists only to satisfy the compiler.
            throw sneakyThrow(this.error);
        }
    }

    public synchronized final void run() {
        try {
            while (!this.started) {
                try {
                    wait();
                } catch (Throwable t) {
                    /* Ignore */
                }
            }
            this.result = PingTester.doPing(server, size, encrypt);
        } catch (Throwable t) {
            this.error = t;
        } finally {
            this.finished = true;
            // Wakes a caller blocked in awaitCompletion; finished is set in finally, so the caller
            // is released even when doPing fails.
            notify();
        }
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
