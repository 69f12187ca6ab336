/*
 * Chart event of type 3 that replaces the panel's task name, evaluated count, current count and
 * total in one step, and clears the rate unit.
 */
package archive;

public final class SummaryEvent extends ChartEvent
{

    String name;
    long evaluated;
    long currentCount;
    long totalCount;

    public SummaryEvent(String name, long evaluated, long current, long total)
    {
        super(3);

        this.name = name;
        this.evaluated = evaluated;
        currentCount = current;
        totalCount = total;
    }
}
