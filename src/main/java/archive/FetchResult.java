/*
 * Mutable success flag shared by AssetFetchTask.visit and AssetFetchCallback; false until a write
 * succeeds.
 */
package archive;

public final class FetchResult {
	
	public FetchResult() {
		super();
		return;
	}
	
	boolean succeeded = false;
	
}
