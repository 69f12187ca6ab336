package archive;

/**
 * compareTo() casts its argument, so comparing with anything other than a Position throws
 * ClassCastException. equals() and hashCode() are not overridden, so only ordered collections
 * treat equal positions as one key.
 */
final class Position implements Comparable {

	/**
	 * The epoch of this position.
	 */
	long epoch;

	/**
	 * The sequence index within the epoch.
	 */
	long sequence;

	/**
	 * Creates a position.
	 */
	public Position(long epoch, long sequence) {
		this.epoch = epoch; this.sequence = sequence;
	}

	/**
	 * Tests whether a given {@link DataChunk} is at this position.
	 *
	 * @param chunk The chunk to test.
	 *
	 * @return {@code true} if the chunk's epoch and sequence equal
	 * this position's, {@code false} otherwise.
	 */
	public final boolean matches(DataChunk chunk) {
		if (epoch == chunk.file.epoch) {
			if (sequence == chunk.sequence) return true;
		}
		return false;
	}

	/**
	 * Converts this position into a human-readable string.
	 *
	 * @return A human-readable form of this position.
	 */
	@Override
	public final String toString() {
		return "[E=" + epoch + ", C=" + sequence + "]";
	}

	/**
	 * Compares this position to another position.
	 */
	@Override
	public final int compareTo(Object window) {
		Position w2 = (Position) window;

		/*
		 * Positions with a lower epoch go first. If positions have a higher
		 * epoch they go later:
		 */
		if (epoch < w2.epoch) return -1;
		// The epoch decides first: (1, 99) sorts before (2, 0).
		if (epoch > w2.epoch) return 1;

		/*
		 * Within the same epoch, positions are ordered by sequence.
		 * The lowest comes first:
		 */
		if (sequence < w2.sequence) return -1;
		if (sequence > w2.sequence) return 1;

		return 0;
	}
}
