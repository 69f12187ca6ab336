package archive;

import arc.mf.client.ServiceStatus;

/**
 * This interface describes a callback for ServiceStatusMonitor.
 */
public interface ServiceStatusListener
{
    /**
     * Called once, from start.
     */
    public void onStart();

    public void onStatus(ServiceStatus status);

    /**
     * Called once, from stop.
     */
    public void onStop();
}
