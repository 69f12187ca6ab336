/*
 * Adapts a ProgressListener to Cancelable, so work counts as cancelled once the listener reports
 * it is finished.
 */
package archive;

final class CancelCheck implements Cancelable {
    CancelCheck(ServerConnection connection, ProgressListener request) {
        this.request = request;
    }

    @Override
    public final boolean isCancelled() {
        return this.request.isFinished();
    }

    private ProgressListener request;
}
