/*
 * Handler type stored by ProtocolRegistry under a protocol name; it declares no members.
 */
package archive;

public class ProtocolHandler {
	
	public ProtocolHandler() {
		super();
		return;
	}
	
}
