package archive;

import java.util.zip.CRC32;

/**
 * A CRC32 checksum, or a fixed value computed elsewhere.
 */
public final class Checksum {
	private final CRC32 crc;
	private final long value;

	public Checksum() {
		this.crc = new CRC32();
		this.value = 0;
	}

	public Checksum(long value) {
		this.crc = null;
		this.value = value;
	}

	public void update(int b) {
		crc.update(b);
	}

	public void update(byte[] b, int off, int len) {
		crc.update(b, off, len);
	}

	public long getValue() {
		return crc == null ? value : crc.getValue();
	}
}
