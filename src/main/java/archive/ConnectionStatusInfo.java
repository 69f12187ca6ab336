package archive;

import java.awt.Color;

/**
 * How one connection security status is shown in the status bar: label text, HTML tooltip and
 * colour.
 */
final class ConnectionStatusInfo
{
  final String text;
  final String htmlTip;
  final Color color;

  ConnectionStatusInfo(String text, String htmlTip, Color color)
  {
    this.text = text;
    this.htmlTip = htmlTip;
    this.color = color;
  }
}
