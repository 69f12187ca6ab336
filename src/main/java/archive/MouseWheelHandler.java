package archive;

import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

/**
 * The wheel scrolls the terminal; with Ctrl held it changes the font size instead (6 to 72).
 */
final class MouseWheelHandler implements MouseWheelListener
{
  private final TerminalFrame frame;

  MouseWheelHandler(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
    {
      int size = frame.getFontSize() - e.getWheelRotation();
      if (size >= 6 && size <= 72)
        frame.setFontSize(size);
      e.consume();
      return;
    }
    // A wheel listener on the text area keeps the event from its scroll pane, so pass it on.
    frame.scrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(frame.textArea, e, frame.scrollPane));
  }
}
