package archive;

/**
 * Receives the data chunks of a chunked archive.
 */
public interface ChunkListener {
	void accept(DataChunk chunk, Cancelable cancellable);

	void acknowledge(DataChunk chunk);

	void subscribe(FailureListener listener);
}
