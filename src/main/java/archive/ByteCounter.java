/*
 * Holds a byte count and a limit in public fields; the two-argument constructor sets both, and
 * enabled starts true.
 */
package archive;

public final class ByteCounter {
	
	public ByteCounter(boolean flag) {
		super();
		this.count = 0;
		this.limit = 0;
		return;
	}
	
	public ByteCounter(long bytesWritten, long byteLimit) {
		super();
		this.count = bytesWritten;
		this.limit = byteLimit;
		return;
	}
	
	public long count;
	public long limit;
	public boolean enabled = true;
	
}
