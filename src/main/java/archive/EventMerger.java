/*
 * Lets CoalescingQueue combine the last pending event with a new one, or keep both when merge
 * returns null.
 */
package archive;

public abstract interface EventMerger {

    public abstract ChartEvent 
	merge( ChartEvent previous, ChartEvent next );
}
