/*
 * Streaming callback for an asset.get call: when the reply and its content stream arrive, it
 * writes the stream to the export file with the reply's asset element and stores the writer's
 * result in the FetchResult that AssetFetchTask.visit returns.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.IOException;

final class AssetFetchCallback extends ElementExporter {
	
	AssetFetchCallback(AssetFetchTask task, FetchResult result, 
			FileWriter writer, Entry entry) {
		super();
		this.task = task;
		this.result = result;
		this.writer = writer;
		this.entry = entry;
		return;
	}
	
	@Override
	public final void exportElement(XmlElement reply,
			ByteSource assetInput)
			throws XmlDoc.ExInvalidPathSyntax, IOException {
		this.result.succeeded = 
				this.writer.write(assetInput, task.options.file, 
						reply.element("asset", 
								false));
		return;
	}
	
	private FetchResult result;
	private FileWriter writer;
	private Entry entry;
	private AssetFetchTask task;
	
}
