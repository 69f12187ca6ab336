/*
 * Forwards each batch of import results to the importer's compiler as pending moves, which
 * AssetImporter applies later with movePending.
 */
package archive;

import java.io.IOException;
import java.util.List;

final class ImportListenerAdapter implements ResultListener {
	
	ImportListenerAdapter(AssetImporter importer) {
		super();
		this.importer = importer;
		return;
	}
	
	@Override
	public final void onResults(List results) throws IOException {
		importer.compiler.addPendingMoves(results);
		return;
	}
	
	private AssetImporter importer;
	
}
