package archive;

import arc.mf.client.ConnectionSecurityStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Status bar of the terminal: who is logged on where, the security of the connection as seen by
 * the client (countLabel) and by the server (iconLabel), transfer progress and an abort button.
 */
final class StatusPanel extends JPanel
{
  final TerminalFrame frame;

  JLabel messageLabel = new JLabel("");
  JLabel countLabel = new JLabel("");
  JLabel separatorLabel = new JLabel("");
  JLabel iconLabel = new JLabel("");
  JButton abortButton = new JButton("Abort");
  TransferGraphPanel progressBar = new TransferGraphPanel();

  // status -> ConnectionStatusInfo: the connection as the server sees it, and the client's trust
  Map securityStyles = TerminalFrame.serverConnectionStatus();
  Map pendingStyles = TerminalFrame.clientConnectionStatus();

  StatusPanel(TerminalFrame frame)
  {
    super(new BorderLayout());
    this.frame = frame;

    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    add(messageLabel, BorderLayout.CENTER);

    JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    right.add(countLabel);
    right.add(separatorLabel);
    right.add(iconLabel);
    progressBar.setPreferredSize(new Dimension(220, 16));
    right.add(progressBar);
    abortButton.setEnabled(false);
    abortButton.setToolTipText("Abort the current transfer");
    abortButton.addActionListener(new AbortAction());
    right.add(abortButton);
    add(right, BorderLayout.EAST);
  }

  /**
   * The abort button: cancels the pending transfers and disables itself.
   */
  private final class AbortAction implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      frame.cancelCallbacks();
      abortButton.setEnabled(false);
    }
  }

  /**
   * Aborts whatever transfers are still pending and returns the progress display to idle.
   */
  void requestAbort()
  {
    frame.cancelCallbacks();
    abortButton.setEnabled(false);
    progressBar.queue.post(new ResetEvent(), null);
  }

  void resetLabels()
  {
    applyStyle(countLabel, TerminalFrame.emptyStatusInfo);
    applyStyle(iconLabel, TerminalFrame.emptyStatusInfo);
    separatorLabel.setText("");
  }

  void showStatus(JLabel label, Map styles, ConnectionSecurityStatus status)
  {
    ConnectionStatusInfo info = (ConnectionStatusInfo) styles.get(status);
    applyStyle(label, info != null ? info : TerminalFrame.emptyStatusInfo);
  }

  static void applyStyle(JLabel label, ConnectionStatusInfo info)
  {
    label.setText(info.text);
    label.setToolTipText(info.htmlTip == null || info.htmlTip.length() == 0 ? null : info.htmlTip);
    label.setForeground(info.color);
  }

  /**
   * Closes the innermost progress scope; the display goes idle when none is left.
   */
  void clearProgress()
  {
    progressBar.queue.post(new PopEvent(), null);
  }
}
