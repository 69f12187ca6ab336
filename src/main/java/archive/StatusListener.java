/*
 * Callback that receives status messages as plain strings.
 */
package archive;

public interface StatusListener {
	public void onMessage(String message);
}
