/*
 * Base class for progress-chart events; the integer type selects the branch of
 * TransferGraphPanel.accept that handles each event.
 */
package archive;

public abstract class
ChartEvent {
    public ChartEvent(int type) {
        this.type = type;
    }

    public int
    getType() {
        return type;
    }

    int type;
}
