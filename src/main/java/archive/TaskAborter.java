/*
 * Callback that asks the server to abort one session task. perform clones the session and invokes
 * system.session.task.abort with the task id and if-possible set to true. It ignores any failure
 * of that call and always closes the clone afterwards.
 */
package archive;

public final class TaskAborter implements Callback {
    protected TaskAborter(AbstractServerConnection session, long ticket) {
        this.session = session;
        this.taskId = ticket;
        this.aborted = false;
    }

    @Override
    public final void perform() {
        AbstractServerConnection newSession = this.session.cloneConnection(true);
        try {
            XmlBuilder docArg = new XmlBuilder();
            docArg.add("id", this.taskId);
            docArg.addBoolean("if-possible", true);
            try {
                newSession.invokeServiceWithArgs("system.session.task.abort", docArg.build());
            } catch (Throwable ignored) {
            }
        } finally {
            newSession.close();
        }
    }

    private AbstractServerConnection session;
    private boolean aborted;
    private long taskId;
}
