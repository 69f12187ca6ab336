/*
 * Gathers the input listeners and output exporters of one call so they can be released together.
 * closeAll closes every listener in insertion order, then finishes the shared SequentialExporter.
 */
package archive;

import java.io.IOException;
import java.util.Vector;

public final class OutputCollection {
    public final void addListener(ServiceInput listener) {
        if (this.listeners == null) {
            this.listeners = new Vector<ServiceInput>(1);
        }
        this.listeners.add(listener);
    }

    public final void addWriter(Exporter writer) {
        // Both holders are created on first add, so closeAll skips whichever side never received
        // anything.
        if (this.batch == null) {
            this.batch = new SequentialExporter();
        }
        this.batch.exporters.add(writer);
    }

    public final void closeAll() throws IOException {
        if (this.listeners != null) {
            for (int i = 0; i < this.listeners.size(); i++) {
                ((ServiceInput) this.listeners.get(i)).close();
            }
        }
        if (this.batch != null) {
            this.batch.finish();
        }
    }

    public Vector listeners = null;
    public SequentialExporter batch = null;
}
