package archive;

import java.util.Map;
import java.util.TreeMap;

/**
 * A {@code Sequencer} forwards chunks to a {@link ChunkListener downstream}
 * listener in (epoch, sequence) order, buffering chunks that arrive early.
 * The downstream is not bound at construction time.
 */
public final class Sequencer implements ChunkListener, FailureListener {
    /**
     * This is the (epoch, sequence) of the next chunk to forward. acknowledge() sets it to null,
     * which makes the next tryAccept() reset it to the chunk's epoch.
     */
    public Position window = new Position(1, 0);
    /**
     * tryAccept() drops a chunk whose start differs from this value.
     */
    private long windowStart;
    /**
     * This counts window resets. A waiting caller compares it before and after wait() to notice
     * that its chunk was discarded.
     */
    private long windowEnd;
    private int windowSize;
    /**
     * The TreeMap orders keys by Position.compareTo, so two chunks at the same epoch and sequence
     * share one key.
     */
    public Map pending = new TreeMap();
    /**
     * tryAccept() calls notifyAll() only while this count is positive.
     */
    private int waiters;
    private boolean closed;
    private Throwable failure;

    /**
     * The next component in the processing chain that receives chunks.
     */
    private ChunkListener downstream;

    /**
     * Creates a new {@code Sequencer} with a window size.
     *
     * @param windowSize How many sequence positions past the window a chunk
     * may lie before the caller has to wait.
     */
    public Sequencer(int windowSize) {
        this.windowSize = windowSize;
        waiters = 0; /* No sleepers */
        closed = false; /* Active until closed */
    }

    /**
     * Binds a child to the output of this sequencer and subscribes to it.
     * If a child is already bound, it will be replaced.
     *
     * @param downstream The component that accepts the output of the
     * sequence.
     */
    public final void attach(ChunkListener downstream) {
        // subscribe() is called on the new downstream. A previously attached downstream is not
        // unsubscribed here.
        this.downstream = downstream;
        this.downstream.subscribe(this);
    }


    /**
     * Marks the sequencer as closed and wakes any waiting callers.
     */
    public final synchronized void close() {
        closed = true;
        notifyAll();
    }


    /**
     * Accepts a {@link DataChunk} for merging.
     *
     * @param chunk The data chunk.
     *
     * @param cancellable If given and already cancelled, the chunk is
     * discarded.
     */
    @Override
    public final synchronized void accept(DataChunk chunk, Cancelable cancellable) {
        // After close(), chunks are dropped silently rather than failing.
        if (closed) return;
        if (cancellable != null && cancellable.isCancelled()) return;

        /*
         * If the system has failed, the failure is rethrown to the caller.
         */
        if (failure != null) {
            // rethrow() throws the recorded Throwable itself, checked or not, and never returns.
            // The throw keyword only lets the statement end the method.
            throw rethrow(failure);
        }

        /*
         * If we can send the data item onwards immediately, then we shall;
         * otherwise we wait until the chunk lies within the window and
         * register it for later delivery.
         */
        if (!tryAccept(chunk, cancellable)) {
            // A chunk waits while it belongs to another epoch, or while it lies windowSize or more
            // places past the window. For example, with the window at sequence 10 and windowSize
            // 4, sequences 10 to 13 pass and 14 waits.
            while (window != null && (chunk.file.epoch != window.epoch ||
                chunk.sequence >= window.sequence + windowSize)) {

                /*
                 * The chunk lies outside of our window, so wait for the
                 * window to move. Remember the reset count first.
                 */
                long ws = windowEnd;

                // The decrement in finally keeps the count right even when wait() ends abnormally.
                waiters++;
                try {
                    wait();
                } catch (InterruptedException i) {
                    Thread.currentThread().interrupt();
                    return;
                }
                finally {
                    waiters--;
                }

                // Close and failure are checked again after every wake-up, because either may have
                // changed while this caller slept.
                if (closed) return;
                if (failure != null) {
                    throw rethrow(failure);
                }

                /*
                 * If the window was reset while we waited, the chunk
                 * is dropped.
                 */
                if (ws != windowEnd) return;
            }

            /*
             * If we failed to send the chunk (it still needs to be deposited),
             * then register now for it:
             */
            if (tryAccept(chunk, cancellable)) return;

            /*
             * Register the failed chunk for processing. 
             */
            Position r = new Position(chunk.file.epoch, chunk.sequence);
            // A second chunk for the same position replaces the buffered one.
            pending.put(r, chunk);
        }
    }

    /**
     * Forwards the chunk, and any buffered successors, if it is the chunk
     * at the window.
     *
     * @param chunk The data chunk.
     *
     * @param cancellable Passed on to the downstream listener.
     *
     * @return {@code false} if the chunk has to wait, {@code true} if it
     * was forwarded or is not to be delivered.
     */
    public boolean tryAccept(DataChunk chunk, Cancelable cancellable) {
        /*
         * Without a window, or for a chunk with sequence -1, the window is
         * reset to the start of the chunk's epoch.
         */
        if (window == null || chunk.sequence == -1) {
            window = new Position(chunk.file.epoch, 0);
            // After a reset, only chunks with this start value are delivered.
            windowStart = chunk.start;

            /*
             * Count the reset, so that waiting callers can tell that the
             * window moved.
             */
            windowEnd++;

            /*
             * Blitz any premature data in the buffer so that we advance
             * cleanly.
             */
            if (pending.size() > 0) {
                // Chunks buffered for the old window are discarded, not delivered.
                pending.clear();
            }

            if (waiters > 0) {
                notifyAll();
            }
            // A sequence -1 chunk only resets the window and is never forwarded.
            if (chunk.sequence == -1) return true;
        }

        /* Chunks with another start than the window's are not delivered. */
        if (chunk.start != windowStart) return true;

        /*
         * If the chunk is the chunk we've been waiting for, we release it
         * and then release any buffered successors:
         */
        if (window.matches(chunk)) {
            // The window moves only after downstream returns. If downstream throws, the window and
            // the buffer are left as they were.
            downstream.accept(chunk, cancellable);

            /*
             * The next position follows in the same epoch, unless the chunk
             * ends its epoch.
             */
            Position r;
            // For example, a chunk at (3, 7) leads to (3, 8), or to (4, 0) if it ends its epoch.
            if (chunk.last || chunk.isTerminal()) {
                r = new Position(chunk.file.epoch + 1, 0);
            } else {
                r = new Position(chunk.file.epoch, chunk.sequence + 1);
            }

            // The loop stops at the first gap, and later buffered chunks keep waiting.
            for (DataChunk buf = (DataChunk) pending.get(r); buf != null; buf = (DataChunk) pending.get(r)) {
                /*
                 * See if we can extend the window by popping more items off the
                 * delay buffer:
                 */
                pending.remove(r);
                // The chunk is removed before it is forwarded, so if downstream throws, this chunk
                // is gone but the rest stay buffered.
                downstream.accept(buf, cancellable);

                /*
                 * The next position follows in the same epoch, unless the
                 * chunk ends its epoch.
                 */
                if (buf.last || buf.isTerminal()) {
                    r = new Position(r.epoch + 1, 0);
                } else {
                    r = new Position(r.epoch, r.sequence + 1);
                }
            }

            /*
             * Advance the window as far as the released chunks reach and
             * notify the sleepers.
             */
            window = r;
            if (waiters > 0) {
                notifyAll();
            }

            return true;
        }

        /*
         * If we didn't release the chunk immediately, then the caller has
         * to wait:
         */
        return false;
    }


    /**
     * Notifies the sequencer that a chunk was delivered. If it is the chunk
     * at the window, the window is released.
     *
     * @param chunk The complete chunk sent.
     */
    @Override
    public final synchronized void acknowledge(DataChunk chunk) {
        /*
         * Releasing the window wakes any waiting callers.
         */
        if (window != null && window.matches(chunk)) {
            // A null window makes the next tryAccept() restart at sequence 0 of the incoming
            // chunk's epoch.
            pending.remove(window);
            window = null;
            notifyAll();
        }
    }


    /**
     * Records a failure, which is then rethrown to callers of
     * {@link #accept(DataChunk, Cancelable)}, and wakes any waiting callers.
     *
     * @param failure The reason for the service failure.
     */
    @Override
    public final synchronized void fail(Throwable failure) {
        // A later failure replaces an earlier one. Nothing here clears it, so every later accept()
        // throws it.
        this.failure = failure;
        notifyAll();
    }


    /**
     * This sequencer keeps no listeners, so this call is ignored.
     *
     * @param listener The listener seeking to register.
     */
    @Override
    public final void subscribe(FailureListener listener) {
    }

    /**
     * T is inferred at each call site, so a checked Throwable passes without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
