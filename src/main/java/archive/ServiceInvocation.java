/*
 * Captures one service request on its own cloned connection and runs it. execute joins the given
 * inputs with the held tickets list, then either calls the service directly on the connection or,
 * when background settings are enabled, uploads each input with server.io.write to get a ticket
 * and sends a service.execute request naming those tickets. The background path disconnects and
 * clears the connection afterwards, so a second background call throws; release disconnects a
 * connection that is still set.
 */
package archive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides an easy way to capture and execute service requests
 * that have ticketed inputs.
 */
public final class ServiceInvocation
{
	private AbstractServerConnection connection;
	private ServiceKey serviceKey;
	private String serviceName;
	private String arguments;
	/**
	 * Entries that execute joins with the caller's inputs; null when built with inputs of 0,
	 * otherwise an empty list sized for that many.
	 */
	public List tickets;
	private Settings background;
	
    public ServiceInvocation(AbstractServerConnection connection, String service, String args, int inputs)
    {
    	this(connection, null, service, args, inputs);
    }
    
    private ServiceInvocation(AbstractServerConnection connection, ServiceKey key, String service, String args, int inputs)
    {
    	this(connection, null, service, args, inputs, null);
    }
    
	public ServiceInvocation(AbstractServerConnection connection, ServiceKey serviceKey, String service, String args, int inputs, Settings background)
	{
		// The clone is what release and the background path disconnect; the caller's connection is
		// not disconnected here.
		this.connection = connection.cloneConnection(true);
		this.serviceKey = serviceKey;
		this.serviceName = service;
		this.arguments = args;
		this.background = background;
		this.tickets = inputs == 0 ? null : new ArrayList(inputs);
	}

	public final void release()
	{
		// A second call, or a call after a background execute, does nothing because the field is
		// already null.
		if (connection != null) {
			connection.disconnect(false);
			connection = null;
		}
	}

	private boolean isBackground()
	{
		// Background mode needs the settings to be present and their enabled flag to be set.
		return background != null && background.enabled;
	}
	
	/**
	 * Executes the server call, returning the final reply.
	 */
	public final XmlElement execute(List inputStream, Exporter outputStream)
	{
		List inputs = ListUtil.combine(inputStream, tickets);
		
		if (isBackground()) {
			return uploadInputs(inputs, outputStream);
		} else {
			// The direct path passes the whole list to the connection and leaves it open until
			// release is called.
			return connection.execute(serviceKey, serviceName, arguments, inputs, outputStream, background);
		}
	}
	
	private XmlElement uploadInputs(List inputs, Exporter outputStream)
	{
		List tickets = null;
			
		// With no inputs nothing is uploaded and tickets stays null, so the request carries no
		// input-ticket elements.
		if (!ListUtil.isEmpty(inputs)) {
			try {
				tickets = new ArrayList(inputs.size());
                for (Iterator i = inputs.iterator(); i.hasNext();) {
                    ServiceInput input = (ServiceInput) i.next();
                    // Upload arguments: type, ext and store appear only when set, while complete
                    // is always flagged.
                    XmlBuilder args = new XmlBuilder();
                    if (input.name != null) {
                        args.element("type", null, input.name);
                    }
                    if (input.getExtension() != null) {
                        args.element("ext", null, input.getExtension());
                    }
                    if (input.title != null) {
                        args.element("store", null, input.title);
                    }
                    args.flag("complete", true);
                    // Each input is sent as the attachment of server.io.write, and the reply's
                    // ticket number is kept to reference it in the service request.
                    XmlElement response =
                        connection.invokeOnTargetWithAttachment(serviceKey,
                            "server.io.write", args.toXml(), input, null);
                    // Closed right after its upload; the finally loop closes every input again,
                    // covering those not reached when an upload throws.
                    input.close();
                    tickets.add(Long.valueOf(response.getLong("ticket")));
                }
			} finally {
	            for (Iterator i = inputs.iterator(); i.hasNext();) {
	                ServiceInput input = (ServiceInput) i.next();
	                input.close();
	            }
			}
		}
		// Runs even when the ticket list is null.
		return executeService(outputStream, tickets);
	}

	/**
	 * Executes a service with inputs that have already been reduced to server
	 * tickets.
	 */
	private XmlElement executeService(Exporter outputStream, List tickets)
	{
		try {
			// The connection is null after a background run or release, which is why a second
			// execution fails here.
			if (connection == null) {
				throw new Exception("Request has already been executed");
			}

			try {
				XmlBuilder args = new XmlBuilder();

				// writeService sees the output stream before it is cleared below, so the outputs
				// count still reflects it.
				writeService(args, outputStream, tickets);

				if (isBackground()) {
					// In background mode no output stream is attached to service.execute, and the
					// whole reply is returned.
					outputStream = null;
				}

				XmlElement response =
					connection.invokeWithAttachment("service.execute", args.toXml(), null, outputStream);

				if (isBackground()) {
					return response;
				} else {
					// Direct replies are unwrapped to reply/response, which is null when that
					// element is absent.
					return response.getElement("reply/response", false);
				}

			}
			finally {
				// In finally, so the connection is dropped even when the call throws.
				connection.disconnect(false);
				connection = null;
			}
		} catch (Throwable e) {
			// Any failure, checked or not, is rethrown as it is, without wrapping or a throws
			// clause.
			throw rethrowUnchecked(e);
		}
	}


    private void writeService(XmlEmitter emitter, Exporter outputStream, List tickets)
	{
		// The outputs attribute is "0" without an output stream, otherwise its size; a stream of
		// size 2 gives "2".
		String numOutputs = "0";
	    if (outputStream != null)
	        numOutputs = String.valueOf(outputStream.getSize());
	    
	    // Arguments go in as text inside the service element; null arguments leave it empty.
	    emitter.open("service", new String[] { "name", serviceName, "outputs", numOutputs });
		if (arguments != null) {
			emitter.text(arguments);
		}
		emitter.close();

		if (!ListUtil.isEmpty(tickets)) {
			for (Iterator i = tickets.iterator(); i.hasNext();) {
				Long ticket = (Long) i.next();
				emitter.elementLong("input-ticket", ticket.longValue());
			}
		}

		if (isBackground()) {
			// Background mode adds a background element with retain taken from maxConnections and
			// a key attribute passed as null, then asks for the last reply.
			emitter.openAttributes("background", new String[]{"retain", String.valueOf(background.maxConnections), "key", null}, true);
			emitter.element("reply", null, "last");
		}
	}

	// Throws the given exception without it having to be declared.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
