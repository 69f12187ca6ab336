/*
 * Sends each archive entry to the server as an import, consumer or namespace-create request, and
 * reports progress both to the local Task counters and to a named server task. onFile optionally
 * totals file sizes and begins the server task. onProgress collects file, skipped and byte counts
 * and flushes them with server.task.named.complete. onDone sends what remains with
 * server.task.named.end. taskId -1 means no server task exists, so only the local counters change.
 * The progress methods are synchronized on this object.
 */
package archive;

import arc.exception.TransientFailure;
import arc.file.matching.ConsumerService;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

final class TaskProgressReporter implements ProgressHandler, ConstructCallback {
	
	private AbstractServerConnection server;
	ImportOptions options;
	private LinkedList pendingTasks = new LinkedList();
	
	private long totalBytes = -1;
	/**
	 * Files completed since the last complete call; reset after each batch flush.
	 */
	private long unitsSinceReport = 0;
	/**
	 * Skipped units since the last complete call; reset together with unitsSinceReport.
	 */
	private long skippedUnits = 0;
	/**
	 * Id of the server task, -1 until server.task.named.begin returns one.
	 */
	private long taskId = -1;
	/**
	 * Filled by FileSizeAccumulator during onFile when flagN is set, then sent as the starting
	 * bytes count.
	 */
	long bytesProcessed = 0;
	/**
	 * Bytes counted toward the server task; the difference from bytesAtLastReport is what the next
	 * flush sends.
	 */
	private long bytesAccumulated = 0;
	private long bytesAtLastReport = 0;
	/**
	 * Time of the last byte flush; starting at 0 makes the first byte increment flush at once.
	 */
	private long lastReportMillis = 0;
	/**
	 * Running totals passed to Task, kept apart from the server-side counters.
	 */
	private long reportedBytes = 0;
	private long reportedSkipped = 0;
	private ResultListener listener = null;
	
	public TaskProgressReporter(AbstractServerConnection server, ImportOptions options, ResultListener listener) {
		this.server = server;
		this.options = options;
		this.listener = listener;
	}
	
	/**
	 * Tracks requests only while visit executes them; additions and removals are synchronized on
	 * this object.
	 */
	private synchronized void addPendingTask(ServiceInvocation invocation) {
		pendingTasks.add(invocation);
	}
	private synchronized void removePendingTask(ServiceInvocation invocation) {
		pendingTasks.remove(invocation);
	}
	
	@Override
	public final synchronized void onFile(File file) throws IOException {
		if(options.sizeTracking) {
			// Counting with FileSizeAccumulator also adds file sizes to bytesProcessed when flagN
			// is set, so this must run before the begin document reads bytesProcessed.
			totalBytes = FileUtils.countMatching(file, new FileSizeAccumulator(this));
		}
		else {
			totalBytes = -1;
		}
		if(options.mode != null){
			XmlBuilder doc = new XmlBuilder();
			doc.add("name", null, options.mode);
			if(totalBytes != -1) {
				doc.addValue("nb", totalBytes);
			}
			if(options.flagN) {
				doc.add("units-of-work", new String[]{"nb", Long.toString(bytesProcessed)}, "bytes");
			}
			doc.add("units-of-work", new String[]{"nb", Long.toString(0)}, "skipped");
			doc.addValue("remove-after", options.removeAfter);
			// If execute throws, the exception propagates after release, and taskId keeps its
			// earlier value.
			ServiceInvocation invocation = new ServiceInvocation(server, "server.task.named.begin", doc.document(), 0);
			try {
				// The returned id turns on server reporting in onProgress and onDone.
				taskId = invocation.execute(null, null).longValueOf("task");
			}
			finally {
				invocation.release();
			}
		}
	}

	@Override
	public final synchronized void onDone() {
		if(taskId != -1) {
			XmlBuilder doc = new XmlBuilder();
			doc.addValue("id", taskId);
			doc.addValue("nb", unitsSinceReport);

			if(options.flagN) {
				doc.add("units-of-work", new String[]{"nb", Long.toString(bytesAccumulated - bytesAtLastReport)}, "bytes");
			}
			if (skippedUnits > 0) {
				doc.add("units-of-work", new String[]{"nb", Long.toString(skippedUnits)}, "skipped");
			}
			ServiceInvocation invocation = new ServiceInvocation(server, "server.task.named.end", doc.document(), 0);
			try {
				invocation.execute(null, null);
			} finally {
				invocation.release();
			}
		}
	}

	@Override
	public final synchronized void onProgress(long fileIncrement, long skippedIncrement, long byteIncrement) {
		if(fileIncrement > 0) {
			Task.addSent(fileIncrement);
		}
		if(byteIncrement > 0) {
			reportedBytes += byteIncrement;
			Task.setUnitsCompleted("bytes", reportedBytes);
		}
		if( skippedIncrement > 0) {
			reportedSkipped += skippedIncrement;
			Task.setUnitsCompleted("skipped", reportedSkipped);
		}
		if(taskId == -1){
			return;
		}
		unitsSinceReport += fileIncrement;
		skippedUnits += skippedIncrement;
		if(fileIncrement > 0) {
			if(unitsSinceReport >= options.batchSize) {
				XmlBuilder doc = new XmlBuilder();
				doc.addValue("id", taskId);
				doc.addValue("nb", unitsSinceReport);
				if (skippedUnits > 0) {
					doc.add("units-of-work", new String[]{"nb", Long.toString(skippedUnits)}, "skipped");
				}
				ServiceInvocation invocation = new ServiceInvocation(server, "server.task.named.complete", doc.document(), 0);
				try {
					invocation.execute(null, null);
				} catch (Throwable t) {} finally {
					invocation.release();
				}
				unitsSinceReport = 0;
				skippedUnits = 0;
			}
		} else {
			if(options.flagN && byteIncrement > 0) {
				bytesAccumulated += byteIncrement;
				long currentMillis = Calendar.getInstance().getTimeInMillis();
				if((currentMillis - lastReportMillis) > 1000) {
					XmlBuilder doc = new XmlBuilder();
					doc.addValue("id", taskId);
					doc.add("units-of-work", new String[]{"nb", Long.toString(bytesAccumulated - bytesAtLastReport)}, "bytes");
					ServiceInvocation invocation = new ServiceInvocation(server, "server.task.named.complete", doc.document(), 0);
					try {
						invocation.execute(null, null);
					} catch (Throwable t) {} finally {
						invocation.release();
					}
					// The time is read after the call, so the next interval starts when this flush
					// finished.
					lastReportMillis = Calendar.getInstance().getTimeInMillis() ;
					bytesAtLastReport = bytesAccumulated;
				}
			}
		}
	}

	@Override
	public final boolean visit(Construct displayHandler,
			String entryName,
			EntryProperties file,
			ArchiveSource content) throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
		ServiceInvocation request;
		boolean sendData = true;
		ConsumerService consumer;
		if((consumer = displayHandler.consumer) != null) {
			request = ContentEntry.consumerRequest(server, options, consumer, entryName, file);
		}
		else {
			if(displayHandler.hasDepthLimit()
					|| file.size >= 0) {
				entryName = options.hasParent() ? ArchiveStream.stripLeading(entryName, "/") : entryName;
				request = ContentEntry.importRequest(server, displayHandler, options, entryName, file);
				// No content is attached when the handler has a callback or does not follow links.
				if(displayHandler.hasCallback() || !displayHandler.isFollowLinks()) {
					sendData = false;
				}
			}
			else {
				// an entry with no size defined becomes a namespace
				if(displayHandler.verbose) {
					String assetPath = FileUtils.toForwardSlashes(entryName);
					// Example: defaultName /data and entry a/b give /data/a/b; without defaultName
					// the path is /a/b.
					if(options != null && options.defaultName != null) {
						assetPath = options.defaultName + "/" + assetPath;
					}
					else {
						assetPath = "/" + assetPath;
					}
					XmlBuilder doc = new XmlBuilder();
					doc.add("namespace", new String[]{"all", "true"}, assetPath);
					// An existing namespace gives a null request, which returns false below after
					// any path results are delivered.
					request = !ContentEntry.namespaceExists(server, assetPath) ? new ServiceInvocation(server, "asset.namespace.create", doc.document(), 0) : null;
					sendData = false;
				}
				else {
					return false;
				}
			}
		}
		if(request == null) {
			if(displayHandler.hasPathMapping() && listener != null) {
				listener.onResults(displayHandler.mapPaths(content.getFile(), content.getEntries()));
			}
			return false;
		}
		try {
			if(sendData) {
				// file.comment is passed as the output's name, and the entry size as its length.
				ArchiveEntryOutput contentWriter = new ArchiveEntryOutput(this, file.comment, null, null, file.size, null, content);
				if(request.tickets == null) {
					request.tickets = new ArrayList();
				}
				request.tickets.add(contentWriter);
			}
			// The request is pending only while it executes. Release runs in the outer finally
			// even if adding the ticket or executing fails.
			addPendingTask(request);
			try {
				request.execute(null, null);
				// Results reach the listener only after execute returns without throwing.
				if(displayHandler.hasPathMapping() && listener != null) {
					listener.onResults(displayHandler.mapPaths(content.getFile(), content.getEntries()));
				}
			} finally {
				removePendingTask(request);
			}
		}
		finally {
			request.release();
		}
		return true;
	}

}
