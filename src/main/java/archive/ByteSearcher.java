package archive;

import java.io.IOException;
import java.io.InputStream;

final class ByteSearcher {


	private InputStream stream = null;

	private long remaining = -1;


	public ByteSearcher(InputStream is) {

		stream = is;
		}


	/**
	 * An end of -1 searches only the pattern length after skipForward; for example, skipForward 4
	 * with a 3-byte pattern gives end 7 and remaining 3.
	 */
	public final boolean find(byte[] pattern, long skipForward, long end)
		throws IOException
	{
		stream.skip(skipForward);
		if (end == -1L)
			end = skipForward + pattern.length;
		remaining = end - skipForward;

		int b = stream.read();

		while (b != -1) {
			// With an empty pattern this throws as soon as any byte has been read.
			if (b == (pattern[0] & 0xFF)) {
				boolean allMatch = true;

				for (int i = 0; i < pattern.length - 1; i++) {
					b = stream.read();
					consume();

					// Reaching end of stream partway through the pattern counts as no match.
					if (b == -1)
						return false;

					if (b != (pattern[i + 1] & 0xFF)) {
						allMatch = false;
						break;
						}
					}

				if (allMatch) {
					return true;
					}
				}
			else {
				b = stream.read();
				consume();
				}


			// remaining is decremented on every read after the first, and the search ends when it
			// reaches zero (a partial match can take it below).
			if (remaining <= 0L) {
				b = -1;
				}
			}

		return false;
		}

	private void consume() {

		remaining--;
		}

	public final void close()
		throws IOException
	{
		if (stream != null)
			stream.close();
		}

}
