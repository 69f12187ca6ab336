/*
 * Holds a start offset and a nullable end offset.
 */
package archive;

public final class Extent {
	long start;
	Long end;
	
	public Extent(long start, Long end) {
		this.start = start;
		this.end= end;
	}
}
