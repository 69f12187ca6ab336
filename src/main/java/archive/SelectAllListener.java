/*
 * Menu action that selects all text in the frame's text area, then disables the Select All menu
 * item.
 */
package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectAllListener implements ActionListener
{
  private TerminalFrame frame;

  SelectAllListener(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    frame.textArea.selectAll();
    frame.selectAllItem.setEnabled(false);
  }
}
