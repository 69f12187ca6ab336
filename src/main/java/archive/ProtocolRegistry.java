/*
 * Global map from protocol name to handler; registering a name twice throws AssertionError, and
 * registration locks on the map.
 */
package archive;

import java.util.HashMap;
import java.util.Map;

public final class ProtocolRegistry {
	
	public static void register(String protocol, ProtocolHandler handler) {
		synchronized (registry) {
			if (registry.containsKey(protocol)) {
				throw new AssertionError("Resource protocol already registered: " +
						protocol);
			} else {
				registry.put(protocol, handler);
			}
		}
		return;
	}
	
	private static Map registry = new HashMap();
	
}
