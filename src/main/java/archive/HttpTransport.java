package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.http.HttpRequest;
import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.Iterator;

import javax.net.ssl.SSLException;

/**
 * url is static and shared; sendRequest fails until setUrl has been called.
 */
public final class HttpTransport {


	private static String url = null;


	public static PartSource wrapStream(InputStream inputStream) {
        return new ResponseReader(inputStream);
	}
	
	
	public static PartSource readReply(InputStream is) throws ExIO, java.net.SocketTimeoutException {
		try {
			try {
				// Wrap the socket's input stream and read headers
				HttpRequest response = ContentEntry.readRequest(new LineReader(is));
				if(response==null)
					throw new ExIO("No HTTP data available.");
				// Check for content
				boolean rxContent;
				// Content is read only when the parsed state is -1 and hasContent, which reads the
				// length, leaves bytes remaining; otherwise the reply is rejected.
				if(response.state==-1) {
					response.hasContent();
					rxContent = response.bytesRemaining>0L;
				} else
					rxContent = false;
				if(!rxContent)
					throw new Exception("HTTP-SVC reply missing message content.");

				// Choose a reader for the content
				PartSource m;
				// DIME bodies are read record by record; every other type uses the plain reader.
				if(response.getHeader("Content-Type").equalsIgnoreCase("application/dime")) {
					// Wrap the content stream with a DIME reader
					DataInputStream in = new DataInputStream(response.getBody());
					m = new DimeReader(in);
				} else {
					// Use the simple content reader
					m = wrapStream(response.getBody());
				}

				// Now, check if the connection may be used for future requests.
				// If the connection header is missing or "close", the connection is not reused
				String connection = response.getHeader("Connection");
				// A missing or "close" header marks the reader finished, so the connection is not
				// reused.
				if(connection==null || connection.equalsIgnoreCase("close")) {
					m.setFinished(true);
				}

				// Return the message reader
				return m;
			} catch(SSLException t) {
				throw new ExIO(t.getMessage());
			} catch(SocketException t) {
				throw new ExIO(t.getMessage());
			}
		} catch(Throwable t) {
			// SSL and socket failures were already turned into ExIO; everything is rethrown
			// unchanged and undeclared.
			throw sneakyThrow(t);
		}
	}
	
	
	/**
	 * Must match writeRecords: per part, a 16-byte header, the UTF-8 name and the content. Parts
	 * named "a" (100 bytes) and unnamed (50 bytes) give 183. One part of size -1 makes the whole
	 * result -1.
	 */
	private static long messageLength(ListPartSource message)
	{
		// Determine the length of the message (or -1, if the length is not known)
		long length = 0L;
		Iterator records = message.iterator();
		while(records.hasNext()) {
			// Get next part
			Attachment part = (Attachment)records.next();
			
			// Check if part has a known content length
			long contentLength = part.size;
			if(contentLength==-1L) {
				return -1L;
			}
			// Length of header
			length += 16;
			if(part.name!=null) {
				try {
					length += part.name.getBytes("UTF-8").length;
				} catch(Throwable t) {}
			}
			// Length of content
			length += contentLength;
		}

		return length;
	}

	
	public static void setUrl(String url) {
		HttpTransport.url = url;
	}
	
	
	
	
	public static void sendRequest(String host, int port, int protocol, boolean enableProxy, String proxyUsername, String proxyPassword, String cookie, RawConnection connection, ListPartSource message, ProgressListener progressSink, Cancelable cancelable) {
		try {
			// Check that the supplied connection is not null
			if(connection==null)
				throw new AssertionError("Network connection is null");

			try {
				// HTTP SVC request string
				String serviceUrl;
				switch(protocol) {
				case 1:
					// Both protocols share one URL; protocol only picks the scheme, and other
					// values are rejected.
					serviceUrl = HttpTransport.url;
				break;
				case 2:
					serviceUrl = HttpTransport.url;
				break;
				default:
					throw new Exception("Invalid HTTP protocol: " + protocol);
				}
				if(serviceUrl==null) {
					throw new Exception("Cannot send messages via HTTP. HTTP URL not initialized.");
				}

				// Determine if the content length is known by the message
				long contentLength = messageLength(message);

				// Get output stream to the server
				OutputStream os = connection.getOutputStream();

				// Get the output procedure
				PrintStream out = new PrintStream(os);

				// Build the request line
				String request = "POST ";
				if(protocol==1) { 
					request += "http://";
				} else {
					request += "https://"; 
				}
				// Wrap IPv6 literal hosts in []
				if(host.contains(":")) {
					host = "[" + host + "]";
				}
				request += host + ":" + port + serviceUrl + " HTTP/1.1\r\n";
				request += "Host: " + host + ":" + port + "\r\n";
				request += "User-Agent: Mediaflux/3.0\r\n";
				request += "Connection: keep-alive\r\n";
				request += "Keep-Alive: 300\r\n";
				if(enableProxy) {
					request += "Proxy-Connection: keep-alive\r\n";
					// Write proxy authorization, if specified
					if(proxyUsername!=null) {
						request += "Proxy-Authorization: Basic " + Base64.encode(proxyUsername + ":" + proxyPassword) + "\r\n";
					}
				}
				
				// Write cookie here
				if(cookie!=null) {
					request += "Cookie: " + cookie + "\r\n";
				}
				request += "Content-Type: application/mflux\r\n";
				// If the message length is known, write it immediately, else enable chunked transmission
				if(contentLength==-1L) {
					request += "Transfer-Encoding: chunked\r\n";
				} else {
					request += "Content-Length: " + contentLength + "\r\n";
				}
				// Write header/content separator (empty line)
				request += "\r\n";
				out.print(request);

				// Set up chunked transmission, if required
				if(contentLength==-1L) {
					// Closing this at the end flushes the 1024-byte buffer and ends the chunked
					// body.
					os = new java.io.BufferedOutputStream(new ChunkedOutputStream(new NonClosingOutputStream(os)), 1024);
				}

				// Write the records
				writeRecords(connection, os, message, progressSink, cancelable);

				// Shutdown the chunked output stream, if in use
				if(contentLength==-1L) {
					os.close();
				}
			} catch(SSLException t) {
				throw new ExIO(t.getMessage(), t);
			} catch(SocketException t) {
				throw new ExIO(t.getMessage(), t);
			} catch(IOException t) {
				throw new ExIO(t.getMessage(), t);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	
	public static void writeMessage(RawConnection connection, ListPartSource message, Cancelable cancelable)
			throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
			messageLength(message);
			writeRecords(connection, connection.getOutputStream(), message, null, cancelable);
	}

	
	
	private static void writeRecords(RawConnection connection, OutputStream output, ListPartSource message, ProgressListener progressSink, Cancelable cancelable)
		throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException
	{
		// The message is closed even if writing fails partway.
		try {
			// Local buffer for writing headers
			byte[] header = new byte[16];

			// Iterate over the records
			int offset;
			int index=0;
			// IDs count down, so the last record gets 0; three records get 2, 1, 0.
			int count=message.size()-1;
			for(Iterator records=message.iterator(); records.hasNext(); index++) {
				// Get next part
				Attachment part2 = (Attachment)records.next();

				byte text = 0;
				// Encoding 2 is sent as text flag 1.
				if(part2.encoding==2)
					text = 1;

				long contentLength = part2.size;
				byte[] contentType = null;
				if(part2.name!=null) {
					contentType = part2.name.getBytes("UTF-8");
				}

				// Byte 0: record marker
				offset = ByteUtils.putByte(header, 0, (byte)1);
				// Byte 1: text flag
				offset = ByteUtils.putByte(header, offset, text);
				// Byte 2-9: Content Length
				offset = ByteUtils.putLong(header, offset, contentLength);
				// Byte 10-13: ID, counting down to 0 for the last record
				offset = ByteUtils.putInt(header, offset, count--);
				// Byte 14-15: Content Type Length
				if(contentType==null)
					ByteUtils.putShort(header, offset, (short)0);
				else
					ByteUtils.putShort(header, offset, (short)contentType.length);

				// Write header and optional type
				output.write(header, 0, 16);
				// The header is marker (1 byte), text flag (1), length (8), ID (4) and name length
				// (2): 16 bytes in total.
				if(contentType!=null) {
					output.write(contentType, 0, contentType.length);
				}

				// Write content
				// Check if a progress sink has been defined. Only set up progress for >1st part
				if(index>0 && progressSink!=null && connection!=null) {
					output.flush();
					connection.beginProgress(progressSink, contentLength, true);
					try {
						writeRecord(output, part2, contentLength, cancelable);
					} finally {
						connection.endProgress();
						if(progressSink !=null) {
							progressSink.finish();
						}
					}
				}
				// Else, write without progress
				else {
					writeRecord(output, part2, contentLength, cancelable);
				}

				// Close the attachment
				part2.close();
				
			}

			// Flush any items left in the buffer
			output.flush();
		} finally {
			// Always close the message
			message.close();
		}
	}


	private static void writeRecord(OutputStream output, Attachment record, long contentLength, Cancelable cancelable)
		throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException
	{
		// Unknown content length: write chunked, else write directly to the HTTP output stream
		if(contentLength==-1L) {
			// A part of unknown size is chunked on its own. Closing the wrapper ends that chunk
			// stream and leaves output open for the next record.
			OutputStream wrappedOutput = new java.io.BufferedOutputStream(new LengthPrefixedOutputStream(new NonClosingOutputStream(output)), 1024);
			try {
				record.writeTo(wrappedOutput, cancelable);
			} finally {
				wrappedOutput.close();
			}
		} else {
			record.writeTo(output, cancelable);
		}
	}


	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The caller's context infers T as unchecked, so checked throwables pass without
		// declaration. The return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
