package archive;

/**
 * Told when a service call starts on a connection (with the aborter that can stop it) and when
 * it ends.
 */
public interface ConnectionListener {

    public void onAttach(TaskAborter aborter);

    public void onRelease();
}
