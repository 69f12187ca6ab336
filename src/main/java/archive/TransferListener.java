/*
 * Reports transfers to the session's progress bar. onProgress and finish nest through openCount.
 * The first open transfer resets the byte count and start time and pushes an AbortFlag as the
 * session's callback, and the matching last finish pops it. advance adds bytes, checks for an
 * abort and posts the running speed.
 */
package archive;

final class TransferListener implements ProgressListener {

    private int openCount;
    private long startTime;
    private long bytesTransferred;
    private long startMillis;
    private AbortFlag abortFlag;

    private ClientController client;

    public TransferListener(ClientController s) {
        this.client = s;
        this.openCount = 0;
        this.startTime = -1;
        this.bytesTransferred = 0;
        this.startMillis = 0;
    }

    @Override
    public final void onProgress(final int type, final long total) {
        if (startTime == -1) {
            synchronized (this) {
                // Only going from zero to one open transfer resets state, so nested transfers
                // share one abort flag and one speed measurement.
                if ((openCount++) == 0) {
                    bytesTransferred = 0;
                    startMillis = Clock.currentMillis();
                    abortFlag = new AbortFlag();
                    client.session.pushCallback(abortFlag);
                }
            }
            switch (type) {
            case 2:
                client.session.inputBar.progressBar.post(2, total);
                break;
            default:
                client.session.inputBar.progressBar.post(1, total);

                break;
            }
        }
    }

    @Override
    public final void advance(long delta) {
        synchronized (this) {
            if (abortFlag != null) {
                // Once the user has aborted, the next advance call throws AbortedException from
                // inside the transfer.
                abortFlag.checkAborted();
            }
            bytesTransferred += delta;
            // Speed is in bytes per second since the first transfer opened, e.g. 2,000,000 bytes
            // after 4000 ms gives 500,000.
            double speed = bytesTransferred
                    / ((Clock
                            .currentMillis() - startMillis) / 1000.0d);
            client.session.inputBar.progressBar.queue.post(new ByteCountEvent(delta,
                    client.session.inputBar.progressBar.total, speed), new ByteCountMerger(
                            client.session.inputBar.progressBar));
        }
    }

    @Override
    public final void finish() {
        if (startTime == -1) {
            synchronized (this) {
                openCount--;
                if (openCount == 0) {
                    client.session.popCallback();
                    abortFlag = null;
                }
            }
            client.session.inputBar.clearProgress();
        }
    }

    @Override
    public final boolean isFinished() {
        // The field is read once into a local, so a concurrent finish setting it to null can't
        // cause a null dereference between the check and the call.
        AbortFlag flag = abortFlag;
        if (flag != null) {
            return flag.isAborted();
        }
        return false;
    }

}
