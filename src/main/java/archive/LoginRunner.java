/*
 * Runs the login dialog as a Runnable for invokeAndWait, recording the outcome in succeeded or any
 * thrown failure for the waiting thread to read.
 */
package archive;

final class LoginRunner implements Runnable {
    private String message;
    boolean succeeded;
    Throwable failure;

    public LoginRunner(String message) {
        this.message = message;
        succeeded = false;
        failure = null;
    }

    @Override
    public final void run() {
        try {
            succeeded = ConnectionManager.runLogin(message);
        } catch (Throwable t) {
            failure = t;
        }
    }
}
