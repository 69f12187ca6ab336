package archive;

import java.util.Stack;

/**
 * A pool of XmlBuilders for building requests; released builders are reset.
 */
public final class RequestPool {

	private static final Stack pool = new Stack();

	private RequestPool() {
	}

	public static synchronized XmlBuilder acquire() {
		return pool.isEmpty() ? new XmlBuilder() : (XmlBuilder) pool.pop();
	}

	public static synchronized void release(XmlBuilder builder) {
		if (builder == null)
			return;
		builder.reset();
		if (pool.size() < 16)
			pool.push(builder);
	}
}
