/*
 * Chart event of type 1 that gives the panel a new mode to push and the expected total size.
 */
package archive;

final class ProgressStartEvent
    extends ChartEvent
{
    public
    ProgressStartEvent(int state, long size) {
        super(1);

        this.state = state;
        this.size = size;
    }

    int state;
    long size;
}
