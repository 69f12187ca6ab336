/*
 * Draws transfer progress as a labelled bar. Events from any thread go through a CoalescingQueue
 * created with peekOnly set and reach accept on the Swing thread, which updates the counters and
 * repaints; post is a shortcut for a start event. Start events push a mode onto a stack and pop
 * events remove it. The top of the stack chooses the label and the direction the bar grows in
 * paintComponent.
 */
package archive;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Stack;

import javax.swing.JPanel;

public final class TransferGraphPanel extends JPanel implements EventSink
{

    /**
     * -1 means the size is unknown, so only a text counter is drawn.
     */
    public long total;
    public CoalescingQueue queue;

    private String taskName;
    private long evaluatedCount;
    /**
     * -1 after a reset hides all progress drawing; otherwise this is the count done so far.
     */
    private long current;
    private double rate;
    private String rateUnit;
    /**
     * Set on each start event; the remaining-time estimate measures from this point.
     */
    private long startTime;
    /**
     * Holds Integer modes; an empty stack reads as mode 0, which draws no text.
     */
    private Stack stack;
    private NumberFormat format;
    private Font font;

    public
    TransferGraphPanel() {
        total = -1L;
        stack = new Stack();
        queue = new CoalescingQueue(this, true);
        format = NumberFormat.getNumberInstance();
        font = new Font("SansSerif", Font.PLAIN, 9);
    }

    public final void
    post( int state, long size )
    {
        queue.post( new ProgressStartEvent( state, size ), null );
    }


    @Override
    public final boolean
    accept(ChartEvent event)
    {
        switch (event.getType()) {
        // Start pushes a mode, replaces the total and restarts the ETA clock. The counters are
        // left as they are, except that a cleared count of -1 restarts from zero.
        case 1:
            ProgressStartEvent start = (ProgressStartEvent) event;
            stack.push(start.state);
            total = start.size;
            if (current == -1L)
                current = 0L;
            startTime = Clock.now();
            repaint();
            break;
        // Popping the last mode sets the total back to unknown and the counts to zero; a pop on an
        // empty stack does nothing, not even a repaint.
        case 4:
            if (!stack.isEmpty()) {
                stack.pop();
                if (stack.isEmpty()) {
                    total = -1L;
                    evaluatedCount = 0L;
                    current = 0L;
                }
                repaint();
            }
            break;
        // current becomes -1, which paintComponent treats as nothing to draw beyond the frames;
        // the mode stack is kept.
        case 5:
            taskName = null;
            total = -1L;
            evaluatedCount = 0L;
            current = -1L;
            repaint();
            break;
        // Bytes accumulate, and the rate is scaled to the largest unit that keeps it at or above
        // 1, for example 2048 gives 2 KB/S and 3145728 gives 3 MB/S. A negative rate clears the
        // unit.
        case 2:
            ByteCountEvent bytesEvent = (ByteCountEvent) event;
            current += bytesEvent.bytes;
            rate = bytesEvent.byteRate;
            if (rate < 0.0D)
                rateUnit = null;
            else
            if (rate < 1024D)
                rateUnit = "B/S";
            else
            if (rate < 1048576D) {
                rate /= 1024D;
                rateUnit = "KB/S";
            } else {
                rate /= 1048576D;
                rateUnit = "MB/S";
            }
            repaint();
            break;
        case 3:
            SummaryEvent summary = (SummaryEvent) event;
            taskName = summary.name;
            evaluatedCount = summary.evaluated;
            current = summary.currentCount;
            total = summary.totalCount;
            rateUnit = null;
            repaint();
            break;
        }
        // Every event type is reported as accepted, handled or not.
        return true;
    }

    @Override
    public final void
    paintComponent(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setFont(font);
        FontMetrics fontmetrics = g.getFontMetrics();
        int textHeight = fontmetrics.getHeight();
        // Text line on top and bar below; for example, a height of 30 with a text height of 12
        // leaves 16 pixels for the bar.
        int barHeight = (height - textHeight) - 2;
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, textHeight + 2, width - 1, barHeight - 1);
        int mode = stack.isEmpty() ? 0 : ((Integer) stack.peek()).intValue();
        // After a reset, only the border and the bar outline are drawn.
        if (current == -1L)
            return;
        // Items have been evaluated but none processed yet: only mode 3 shows the evaluated count,
        // and no bar is drawn.
        if ((current == 0L) && (evaluatedCount > 0L)) {
            if (evaluatedCount > 0L)
                switch (mode) {
                case 3:
                    g.setColor(Color.black);
                    g.drawString("Evaluated: " + String.valueOf(evaluatedCount), 2, (textHeight - fontmetrics.getDescent()) + 1);
                    break;
                }
            return;
        }
        // With an unknown total only a running count is shown, labelled SEND or RECV in modes 1
        // and 2 and bare in mode 3.
        if (total == -1L) {
            switch (mode) {
            case 1:
                g.setColor(Color.black);
                g.drawString("SEND: " + ByteSizes.formatSize(current), 2, (textHeight - fontmetrics.getDescent()) + 1);
                break;
            case 2:
                g.setColor(Color.black);
                g.drawString("RECV: " + ByteSizes.formatSize(current), 2, (textHeight - fontmetrics.getDescent()) + 1);
                break;
            case 3:
                g.setColor(Color.black);
                g.drawString(String.valueOf(current), 2, (textHeight - fontmetrics.getDescent()) + 1);
                break;
            }
            return;
        }
        // The bar length is the done fraction of the width, clamped inside the border; for
        // example, 50 of 200 on a 100-pixel panel gives 25.
        int barWidth = (int) (((double) current / (double) total) * (double) width);
        if (barWidth >= width - 2)
            barWidth = width - 2;
        int barX;
        int barY;
        // Modes 1 and 3 grow the bar from the left edge, and all other modes grow it from the
        // right.
        if ((mode == 1) || (mode == 3)) {
            barX = 1;
            barY = textHeight + 3;
        } else {
            barX = width - barWidth - 1;
            barY = textHeight + 3;
        }
        g.setColor(Color.GRAY);
        g.fillRect(barX, barY, barWidth, barHeight - 2);
        // Time fields print with at least two digits, for example 5 minutes as 05.
        format.setMinimumIntegerDigits(2);
        format.setMaximumIntegerDigits(6);
        String eta = null;
        if (current > 0L) {
            long ms = Clock.now() - startTime;
            // Remaining time scales the elapsed time by the ratio of work left to work done: 25 of
            // 100 after 10000 ms gives 75/25 × 10000 = 30000 ms.
            ms = (long) (((double) (total - current) / (double) current) * (double) ms);
            ElapsedTime elapsed = ElapsedTime.fromMillis(ms);
            String eta2 = "remaining: ";
            if (elapsed.days > 0)
                eta2 = eta2 + elapsed.days + " ";
            eta = eta2 + (new StringBuilder()).append(format.format(elapsed.hours)).append(":").toString() + format.format(elapsed.minutes) + ":" + format.format(elapsed.seconds);
        }
        // Modes 1 and 2 draw text only once a remaining time exists; mode 3 always draws the
        // count, prefixed by the task name and followed by the remaining time when present.
        switch (mode) {
        case 1:
        case 2:
            format.setMaximumFractionDigits(2);
            String rateText = format.format(rate) + " " + rateUnit;
            g.setColor(Color.black);
            if (eta != null)
                g.drawString(eta + " [" + rateText + "]", 2, (textHeight - fontmetrics.getDescent()) + 1);
            break;
        case 3:
            g.setColor(Color.black);
            String s = String.valueOf(current) + "/" + String.valueOf(total);
            if (taskName != null)
                s = taskName + ": " + s;
            if (eta != null)
                s = s + ", " + eta;
            g.drawString(s, 2, (textHeight - fontmetrics.getDescent()) + 1);
            break;
        }
    }
}
