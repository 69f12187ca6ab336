package arc.archive.ca.impl.io;

/**
 * What the reader does with a chunk's data: read it, skip it (telling the listener), or leave it
 * to be skipped before the next chunk.
 */
public enum ChunkDataAction {
	READ, SKIP, NOTHING
}
