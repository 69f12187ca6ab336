/*
 * Chart event of type 4; the graph panel pops its current mode when this event arrives.
 */
package archive;

public final class PopEvent extends ChartEvent {

    public PopEvent() {
        super(4);
    }
}
