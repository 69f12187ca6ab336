/*
 * Exporter that hands each successive write to the next exporter in its list and finishes all of
 * them in list order.
 */
package archive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SequentialExporter implements Exporter {
	List exporters = new ArrayList();
	private int index = -1;

	@Override
	public final void finish() throws IOException
	{
		for (int i=0; i<this.exporters.size(); i++) {
			Exporter exporter = (Exporter)this.exporters.get(i);
			exporter.finish();
		}
	}

	@Override
	public final int getCount()
	{
		return this.exporters.size();
	}

	@Override
	public final void writeTo(ByteSource input, String path) throws IOException {
		// The index stops at the last exporter, so extra writes reuse it: with two exporters,
		// writes go to 0, 1, 1. With an empty list the get below throws.
		if (this.index < this.getSize() - 1) {
			this.index++;
		}
		Exporter exporter = (Exporter)exporters.get(this.index);
		exporter.writeTo(input, path);
	}

	@Override
	public final int getSize()
	{
		return this.exporters.size();
	}

}
