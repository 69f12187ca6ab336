/*
 * Abort switch shared across threads: perform sets it, isAborted reports it, and checkAborted
 * throws AbortedException once it is set.
 */
package archive;

import arc.exception.AbortedException;

final class AbortFlag implements Callback {

    private boolean aborted;

    public final synchronized void checkAborted() {
        if (aborted) {
            throw new AbortedException();
        }
    }

    public final synchronized boolean isAborted() {
        return aborted;
    }

    @Override
    public final synchronized void perform() {
        aborted = true;
    }
}
