package archive;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the terminal's context menu on the platform's popup trigger (right click).
 */
final class MouseHandler extends MouseAdapter
{
  private final TerminalFrame frame;

  MouseHandler(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    showPopup(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    showPopup(e);
  }

  private void showPopup(MouseEvent e)
  {
    if (e.isPopupTrigger())
      frame.contextMenu.show(e.getComponent(), e.getX(), e.getY());
  }
}
