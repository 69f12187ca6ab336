/*
 * Application main window that asks before closing; after packing it resizes to half the screen
 * and centres itself.
 */
package archive;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.WindowConstants;

public class MainWindow extends BusyFrame
{
	String appName;
	
	public MainWindow(String applicationName)
	{
		super();
		
		appName=applicationName;
		
		// Closing does nothing by itself, so the CloseListener dialog decides whether to exit.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseListener(this));
	}
	
	@Override
	public void pack()
	{
		super.pack();

		Dimension origin = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension screen = null;
		
		if (screen == null)
		{
			setSize(origin.width / 2, origin.height / 2);
		}
		else
		{
			setSize(screen);
		}
		
		origin = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension appSize = getSize();
		// On a 1920x1080 screen the 960x540 window lands at (480, 270); Math.max keeps an
		// oversized window at 0.
		int x = Math.max(0, (origin.width - appSize.width) / 2);
		int y = Math.max(0, (origin.height - appSize.height) / 2);

		setLocation(x, y);
	}

}
