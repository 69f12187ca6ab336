package archive;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tester which sends 'server.ping' calls, optionally from several threads at once.
 * Typically used to time the communication by sending size data (which is echoed
 * back on the reply).
 */
public final class PingTester implements Resolver {

	/**
	 * Total bytes of ping data; with several threads each one sends an equal share of it.
	 */
	private final long execute;
	private final int sendBufferSize;
	private final int threadCount;
	private final boolean encrypt;
	
	/**
	 * A sendBufferSize of -1 leaves the receive limit of the connections unchanged.
	 */
	public PingTester(long data, int sendBufferSize, int threads, boolean encrypt) {
		this.execute = data;
		this.sendBufferSize = sendBufferSize;
		this.threadCount = threads;
		this.encrypt = encrypt;
	}
	/**
	 * Pings the server from one or more threads and returns the timing results.
	 */
	private XmlElement pingWithThreads(AbstractServerConnection c) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
			XPath.ExInvalid, IOException {

		// Store the original receive limit
		int origReceiveLimit = c.getReceiveLimit();
		
		if (threadCount == 1) {

			// Ensure the receive buffer is set initially
			if (sendBufferSize != -1){
				// setReceiveLimit returns the limit actually applied, which can differ from the
				// request; a mismatch only prints a warning and the ping still runs.
				int setLimit = c.setReceiveLimit(sendBufferSize);
				if (setLimit != sendBufferSize){
					System.out.println("Warning: Send buffer size requested: "+sendBufferSize+", but set to: "+setLimit);
				}
			}
			
			try {
				// Call ping on a single thread
				XmlElement result = PingTester.doPing(c, execute, encrypt);
				XmlElement resultElement = wrapPingResult(result, true);
				return resultElement;
			}
			finally {
				// Reset the receive limit
				if (sendBufferSize != -1){
					// Restored in finally, so the caller's connection gets its old limit back even
					// when the ping throws.
					c.setReceiveLimit(origReceiveLimit);
				}
			}
		}
		else {
			// Calculate the data sent by each thread
			long threadExecute = execute / threadCount;
		
			// Create a set of connections that are children of the original
			List<AbstractServerConnection> threadConnections = new ArrayList<AbstractServerConnection>(threadCount);
			
			// Create a set of workers
			try {
				// Each share is execute / threadCount with the remainder dropped: 10 bytes over 3
				// threads sends 3 each, 9 in total. A threadCount of 0 reaches the division and
				// throws ArithmeticException.
				List<PingWorker> workers = new ArrayList<PingWorker>(threadCount);
				for (int i = 0; i < threadCount; i++) {
					// Each worker gets its own cloned connection. It is recorded before anything
					// else can fail, so the finally block disconnects every clone made so far.
					AbstractServerConnection connection = c.cloneConnection(true);
					if (sendBufferSize != -1){
						connection.setReceiveLimit(sendBufferSize);
					}
					threadConnections.add(connection);
					PingWorker ping = new PingWorker(connection, threadExecute, encrypt);
					workers.add(ping);
					// The thread starts now, but PingWorker.run blocks until worker.start(), so no
					// ping begins before the start time is read.
					Thread pingThread = new Thread(ping);
					pingThread.start();
				}
				
				// Create the parent XML element
				XmlElement pings = new XmlElement("pings");
				pings.addAttribute(new XmlAttribute("nb-threads", String.valueOf(threadCount)));
			
				// Get the start time
				long start = Clock.now();
				long totalBytes = 0;
				
				// Let the threads run
				for (PingWorker worker : workers){
					// All workers are released only after the clock is read, so the measured time
					// covers every ping.
					worker.start();
				}
				for (PingWorker worker : workers){
					// A second start() does nothing. Results are taken in worker order. A failed
					// worker's exception is rethrown here, which skips the totals and goes to the
					// finally block.
					worker.start();
					worker.awaitCompletion();
					XmlElement result = worker.result;
					// The total is the sum of the sizes echoed back in each reply.
					totalBytes += result.getLongValue("size/@bytes");
					XmlElement resultElement = wrapPingResult(result, false);
					pings.addChild(resultElement);
				}
						
				// Get the end time
				long end = Clock.now();
				long time = end - start;
				// The difference is divided by 1000.0 to get seconds, as the units attribute
				// states: 2500 becomes 2.5.
				double timeSecs = ((double)(time))/1000.0;
				
				// Add the total XmlElement
				XmlElement totalElement = new XmlElement("total", String.valueOf(totalBytes));
				totalElement.addAttribute(new XmlAttribute("units", "bytes"));
				pings.addChild(totalElement);
				
				// Add the time XmlElement
				XmlElement timeElement = new XmlElement("time", String.valueOf(timeSecs));
				timeElement.addAttribute(new XmlAttribute("units", "seconds"));
				pings.addChild(timeElement);
				
				// Add the rate XmlElement
				XmlElement rateElement = new XmlElement("rate", ByteSizes.ratio(totalBytes, timeSecs));
				rateElement.addAttribute(new XmlAttribute("units", ByteSizes.formatRate(totalBytes, timeSecs)));
				pings.addChild(rateElement);
				
				// Return the pings
				return pings;
			}
			finally {
				// Close all the connections
				for (AbstractServerConnection threadConnection : threadConnections){
					// Reset the receive limit
					if (origReceiveLimit != -1){
						// Each clone is set back to the original limit before it is disconnected.
						threadConnection.setReceiveLimit(origReceiveLimit);
					}
					
					// Disconnect
					threadConnection.disconnect(false);
				}
			}	
		}
	}
	/**
	 * Wraps one reply in a ping element. A controller attribute takes precedence over
	 * cluster-node, and with neither only the content is kept. With includeNode true the identity
	 * becomes a child element; otherwise the attribute is copied onto ping.
	 */
	private static XmlElement wrapPingResult(XmlElement result, boolean includeNode){
	
		XmlElement resultElement = new XmlElement("ping");
		XmlAttribute controller = result.getAttributeNode("controller");
		if (controller == null) {
			XmlAttribute clusterNode = result.getAttributeNode("cluster-node");
			if (clusterNode != null) {
				if (includeNode){
					resultElement.addChild(new XmlElement(clusterNode.localName, clusterNode.valueFor(null)));
				} else {
					resultElement.addAttribute(clusterNode);
				}
			}
		}
		else {
			if (includeNode){
				resultElement.addChild(new XmlElement(controller.localName, controller.valueFor(null)));
			} else {
				resultElement.addAttribute(controller);
			}
		}
		resultElement.add(result.children);
		return resultElement;
	}

	/**
	 * Calls a single 'server.ping' and records the call time.
	 */
	static XmlElement doPing(AbstractServerConnection c, long execute, boolean encrypt) throws XmlDoc.ExInvalidPathSyntax,
			ExSyntaxError, XPath.ExInvalid, IOException {
		XmlElement result = null;
		// The cluster job path is used only when encrypt is set and the client is a RemoteServer;
		// every other case is a plain c.execute.
		boolean cluster = encrypt && (c.client instanceof RemoteServer);
		// Timing starts before the job is created, so call-time includes that extra round trip.
		long start = Clock.now();
		if (cluster) {
			ServerHolder holder = new ServerHolder (c);
			long size = execute;
			// Create a cluster job for the ping service, unless one exists
			XmlBuilder request = new XmlBuilder();
			// With if-not-exists set to ignore, an existing job is reused instead of raising an
			// error.
			request.startElement("service", new String[]{"name", "cluster.service.job.create", "if-not-exists", "ignore"});
			request.addElement("service", null, "server.ping");
			request.endElement();
			XmlElement job = holder.server.invokeWithAttachment("service.execute", request.build(), null, null);
			XmlElement node = job.getElement("node", false);
			ServiceCall sc;
			// Without a node element the call goes through the same server using the ticket, which
			// defaults to 0; otherwise a new connection is opened directly to the node.
			if (node == null) {
				long ticket = job.getLongValue("ticket", 0L);
				sc = new ServiceCall(holder.server, ticket);
			} else {
				long uuid = node.getLongValue("@uuid");
				RemoteServer nodeServer = RemoteServerPool.getServer(node.getValue("host"), node.getIntValue("port"),
						node.getBooleanValue("http"), node.getBooleanValue("encrypt"));
				String token = node.getValue("token");
				long ticket = node.getLongValue("ticket");
				sc = new ServiceCall(nodeServer, uuid, token, ticket);
			}
			ServiceInput data = null;
			// A size of zero or less sends the ping without a data attachment.
			if (size > 0) {
				data = new ServiceInput ("data",new ValueStream(size), null);
			}
			result = sc.isUnset() ? sc.executeOn(sc.session, "server.ping", null, data, null) : sc.execute("server.ping", null, data, null);
			// This test repeats the one above, so the marker added always matches the route the
			// call took.
			if (sc.isUnset()) {
				result.addAttribute(new XmlAttribute ("controller", "true"));
			} else {
				result.addAttribute(new XmlAttribute("cluster-node",String.valueOf(sc.ticketId)));
			}
		} else {
			result = c.pingWithData(execute);
		}
		long end = Clock.now();
		long time = end - start;
		double timeSecs = ((double)(time))/1000.0;
		XmlElement timeElement = new XmlElement("call-time", String.valueOf(timeSecs));
		timeElement.addAttribute(new XmlAttribute("units", "seconds"));
		// call-time is added as a child of the reply, and wrapPingResult carries it over with the
		// rest of the content.
		result.addChild(timeElement);
		return result;
	}
	
	@Override
	public final Object resolve(AbstractServerConnection y) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
			XPath.ExInvalid, IOException {
		return pingWithThreads(y);
	}
}
