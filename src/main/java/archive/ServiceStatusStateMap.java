/*
 * Builds a table from each ServiceStatus.State ordinal to a fixed case number from 1 to 7, so code
 * can switch on plain int values. The ordinal of any other state keeps the default 0.
 */
package archive;

import arc.mf.client.ServiceStatus;

public final class ServiceStatusStateMap
{
    // Maps each ServiceStatus.State ordinal to its case index.
    public static final int[] STATE_CASES = new int[ServiceStatus.State.values().length];

    static {
        try {
            // Each assignment has its own catch, so a constant absent from the enum at run time
            // skips only its own entry instead of failing class initialization.
            STATE_CASES[ServiceStatus.State.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.EXECUTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.ABORT_PENDING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.ABORTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            STATE_CASES[ServiceStatus.State.SUSPENDED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
