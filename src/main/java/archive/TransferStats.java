package archive;

import java.util.List;

/**
 * Stores transfer statistics.
 */

public final class TransferStats {
	
	/**
	 * Current count of bytes read.
	 **/
	
	public long receivedCount;
	
	/**
	 * Current count of bytes sent.
	 **/
	
	public long sentCount;
	
	/**
	 * Time at which the transfer was started.
	 **/
	
	public long startTime;
	
	/**
	 * List of samples used to calculate speed.
	 **/
	
	public List samples;
	
	/**
	 * Number of errors encountered.
	 **/
	
	public long errors = 0;
	
	/**
	 * Create statistics helper.
	 */
		
	public TransferStats() {
		// startTime -1 marks a transfer not yet started; counts and errors begin at 0.
		this(null, unsetValue, 0, 0, null);
	}
	
	/**
	 * Create statistics helper. Only the start time is stored; counts start at 0 and samples at null.
	 * @param from Not used.
	 * @param startTime Start time in milliseconds.
	 * @param sentCount Not used.
	 * @param receivedCount Not used.
	 * @param samples Not used.
	 */
	
	private TransferStats(String from, long startTime, long sentCount, long receivedCount, List samples) {
		this.startTime = startTime;
		this.sentCount = 0;
		this.receivedCount = 0;
		// samples is left null, so a list must be assigned before samples are added.
		this.samples = null;
	}
	
	// Private _______________________________________________________________________________________
	
	/**
	 * long value used to indicate a value is not set.
	 **/
	
	private static long unsetValue = -1;
}
