/*
 * Destination that accepts output one text piece at a time through write.
 */
package archive;

public interface Sink {

	public void write(String text);

}
