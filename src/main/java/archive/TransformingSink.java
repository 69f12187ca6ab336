package archive;

/**
 * A sink which transforms each {@link DataChunk} it receives and passes
 * the result on to the next {@link ChunkListener}.
 */
public abstract class TransformingSink implements ChunkListener {


    /**
     * The listener that receives the transformed chunks.
     */
    private ChunkListener next;

    /**
     * Constructs a new {@link TransformingSink} which passes its
     * output to {@code next}.
     */
    protected TransformingSink(ChunkListener next) {
        // next is not checked, so accept() and acknowledge() fail if it is null.
        this.next = next;
    }


    /**
     * Returns whether the chunk is accepted. The baseline
     * implementation always returns {@code true}.
     *
     * @return {@code true} if the chunk should pass.
     */
    public boolean accepts(DataChunk chunk) {
        // accept() never consults this method, so overriding it alone filters nothing.
        return true;
    }


    /**
     * Method called when a chunk is transformed into an outgoing chunk.
     *
     * @param chunk The chunk to modify.
     *
     * @return The new chunk.
     */
    protected abstract DataChunk transform(DataChunk chunk);


    /**
     * Transforms the chunk and passes it further down the pipeline.
     *
     * @param chunk The chunk delivered to the next component.
     *
     * @param cancellable If given and already cancelled, the chunk is
     * discarded.
     */
    @Override
    public final void accept(DataChunk chunk, Cancelable cancellable) {
        if (cancellable != null && cancellable.isCancelled()) return;
        // The result goes on unchecked, even if it is null, so next must cope with whatever
        // transform() returns.
        chunk = transform(chunk);
        next.accept(chunk, cancellable);
    }


    /**
     * Ignored: this sink keeps no listeners.
     *
     * @param chunkListener The listener seeking to register.
     */
    @Override
    public final void subscribe(FailureListener chunkListener) { }


    /**
     * Forwards an acknowledgement to the next listener.
     *
     * @param chunk The acknowledgement.
     */
    @Override
    public final void acknowledge(DataChunk chunk) {
        // Acknowledgements bypass transform() and the cancel check.
        next.acknowledge(chunk);
    }
}
