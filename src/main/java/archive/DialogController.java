package archive;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Implementations attach to a Component and run a dialog for a session and endpoint. execute may
 * block and be interrupted.
 */
public interface DialogController {
	
	/**
	 * Executes the dialog
	 */
	public void execute(AbstractServerConnection session, ServerEndpoint endpoint) throws IOException, InterruptedException, InvocationTargetException;

	/**
	 * Attaches the controller to the component.
	 */
	public void attach(Component button);
	
	/**
	 * Detaches the controller from the component.
	 */
	public void detach(Component button);

	/**
	 * Performs any necessary cleanup tasks.
	 */
	public void close();
	
}
