/*
 * Fetches assets from the server for export and mirrors progress into a named server task. start
 * begins the task and keeps its id; update reports bytes in chunks and units of work at most about
 * once a second; stop ends the task with whatever is still unreported. update and stop send
 * nothing while taskId is -1. visit resolves an entry's metadata when its state is dirty, then
 * writes a placeholder, streams the asset through AssetFetchCallback, or writes metadata only. The
 * progress methods and the pending-call list share this object's lock.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AssetFetchTask implements Listener, RefVisitor {
	
	public AssetFetchTask(AbstractServerConnection session, ExportSettings options) {
		super();
		this.session = session;
		this.options = options;
		this.lastReportTime = 0;
		return;
	}
	
	/**
	 * Adds a call in flight to pendingCalls; adding and removing share this object's lock with
	 * start, stop and update.
	 */
	private synchronized void addPending(ServiceInvocation call) {
		pendingCalls.add(call);
		return;
	}
	
	private synchronized void removePending(ServiceInvocation call) {
		pendingCalls.remove(call);
		return;
	}
	
	// Begins a named server task used for progress reporting.
	@Override
	public final synchronized void start() {
		String taskRoot;
		// With no task type no server task begins, so taskId stays -1 and update and stop send
		// nothing.
		if ((taskRoot = options.type) == null) {
			return;
		}
		// byteLimit takes options.id only when limitBytes is set; -1 means no nb element is sent.
		if (options.limitBytes) {
			byteLimit = options.id;
		} else {
			byteLimit = -1;
		}
		XmlBuilder args;
		(args = new XmlBuilder()).add("name", null, options.type);
		if (byteLimit != -1) {
			args.add("nb", byteLimit);
		}
		if (options.reportUnits) {
			// The units-of-work element carries the starting count in its nb attribute, with the
			// text bytes.
			args.add("units-of-work", new String[] { "nb", 
					Long.toString(options.startUnits) }, "bytes");
		}
		args.add("remove-after", options.removeAfter);
		ServiceInvocation call = new ServiceInvocation(session, "server.task.named.begin", args.document(), 0);
		try {
			XmlElement reply = call.execute(null, null);
			// taskId is the handle that every later complete and end request sends as id.
			taskId = reply.longValue("task");
		} finally {
			call.release();
		}
		return;
	}
	
	// Ends the named server task, reporting outstanding progress.
	@Override
	public final synchronized void stop() {
		if (this.taskId != -1) {
			XmlBuilder args;
			(args = new XmlBuilder()).add("id", taskId);
			// Sends the bytes gathered since the last chunk report and the units not yet reported,
			// so the totals match what update received.
			args.add("nb", bytesSinceReport);
			if (options.reportUnits) {
				args.add("units-of-work", new String[] { "nb", 
						Long.toString(unitsOfWork - unitsReported) }, "bytes");
			}
			ServiceInvocation call = new ServiceInvocation(session, "server.task.named.end", args.document(), 0);
			try {
				call.execute(null, null);
			} finally {
				call.release();
			}
	
		} 
		return;
	}
	
	// Reports progress to the named server task.
	@Override
	public final synchronized void update(long nbytes, long aounits) {
		XmlBuilder args;
		if (taskId != -1) {
			// A positive byte count takes precedence; units passed in the same call are ignored.
			if (nbytes > 0) {
				bytesSinceReport += nbytes;
				// Bytes are batched: with chunkSize 100, updates of 60 then 50 send one report of
				// 110 and reset the counter to 0.
				if (bytesSinceReport >= options.chunkSize) {
					(args = new XmlBuilder()).add("id", taskId);
					args.add("nb", bytesSinceReport);
					ServiceInvocation call = new ServiceInvocation(session, "server.task.named.complete", args.document(), 0);
					try {
						call.execute(null, null);
					} finally {
						call.release();
					}
					bytesSinceReport = 0;
				}
			} else if ((aounits > 0) && options.reportUnits) {
				// Units always accumulate but are reported at most once per second, as the delta
				// since unitsReported.
				unitsOfWork += aounits;
				long nowMs;
				if ((nowMs = Calendar.getInstance().getTimeInMillis()) - 
						lastReportTime > 1000) {
					(args = new XmlBuilder()).add("id", taskId);
					args.add("units-of-work", new String[] { "nb", 
							Long.toString(unitsOfWork - unitsReported) }, "bytes");
					ServiceInvocation call = new ServiceInvocation(session, "server.task.named.complete", args.document(), 0);
					try {
						call.execute(null, null);
					} finally {
						call.release();
					}
					lastReportTime = Calendar.getInstance().getTimeInMillis();
					// Marks everything so far as reported, so the next report and stop send only
					// the difference.
					unitsReported = unitsOfWork;
				}
			}
		}
		return;
	}
	
	// ##################################################
	//
	//              RefVisitor interface
	//
	// ##################################################
	
	@Override
	public final boolean visit(TypeDescriptor type, Entry entry,
			ObjectRefState state, FileWriter writer) {
		try {
			XmlElement reply;
			// A dirty state means the entry's metadata is first looked up by namespace and name; a
			// complete state matches the name case-insensitively.
			if (state.dirty) {
				ServiceInvocation call;
				boolean found = false;
				StringBuilder query = new StringBuilder();
				query.append("<where> namespace='").append(escapeLiteral(entry.namespace)).append("' and name=");
				if (state.complete) {
					query.append("ignore-case('").append(escapeLiteral(entry.name)).append("')");
				} else {
					query.append("'").append(escapeLiteral(entry.name)).append("'");
				}
				// Only assets with content match, and get-meta returns their metadata.
				query.append(" and asset has content</where>");
				query.append("<action>get-meta</action>");
				call = new ServiceInvocation(session, "asset.query", query.toString(), 0);
				try {
					XmlElement asset;
					if ((reply = call.execute(null, null)) != null) {
						if (reply.hasChildren() && (asset = reply.element("asset", 
								false)) != null) {
							if (asset.hasChildren()) {
								found = true;
								// After a case-insensitive match the entry takes the server's
								// spelling of the name and its path.
								if (state.complete) {
									if (!StringUtils.equalsNullSafe(entry.name, asset.value("name"))) {
										entry.name = asset.value("name");
										entry.path = asset.value("path");
									}
								}
								reply = asset.element("meta", 
										false);
								SlashSeparatedName mimeType;
								mimeType = new SlashSeparatedName(asset.valueOrDefault("type",
										"content/unknown"));
								entry.xml = reply;
								entry.contentType = mimeType;
								entry.content = ContentEntry.create(session,
										null, asset.element("content", 
												false));
							}
						}
					}
				} finally {
					call.release();
				}
				// With no matching asset the visit fails without fetching.
				if (!found) {
					return false;
				}
			}
			// skipFetch entries write a placeholder with no stream and no asset element, and count
			// as success.
			if (entry.skipFetch) {
				writer.write(null, options.file, null);
				return true;
			} else {
				XmlBuilder args = new XmlBuilder();
				// A positive numeric id comes first, then a reference of the form path=<path>;
				// with neither, the thrown exception leaves through the catch below.
				if (entry.id > 0) {
					args.add("id", entry.id);
				} else if (StringUtils.isNotEmpty(entry.path)) {
					args.add("id", null, "path=" + entry.path);
				} else {
					throw new Exception("ObjectRef must have id or path set");
				}
				ExportOptions opt;
				if ((opt = type.exportOptions) != null) {
					// A profile label other than arcitecta asks the server to transform the output
					// with that profile.
					if (opt.label != null && !StringUtils.equalsNullSafe(opt.label, "arcitecta")) {
						args.push("transform", (String[]) null);
						args.add("profile", null, opt.label);
						args.pop();
					}
				}
				ServiceInvocation call;
				call = new ServiceInvocation(session, "asset.get", args.document(), 0);
				FetchResult result;
				result = new FetchResult();
				try {
					// The call stays in pendingCalls only while execute runs.
					addPending(call);
					try {
						ExportOptions expORt = type.exportOptions;
						// Set entries stream content through AssetFetchCallback unless export
						// options exist and are not verbose; otherwise recursive options fetch
						// metadata only, and any other case fails.
						if (entry.isSet() 
							&& ((expORt == null) || expORt.verbose)) {
							call.execute(null, new AssetFetchCallback(this, result, writer, entry));
						} else if ((expORt != null) && expORt.recursive) {
							reply = call.execute(null, null);
							result.succeeded = writer.write(null, options.file, 
									reply.element("asset", 
											false));
						} else {
							return false;
						}
					} finally {
						removePending(call);
					}
				} finally {
					call.release();
				}
				// succeeded stays false unless the writer reported success.
				return result.succeeded;
			}
		} catch (Throwable thrown) {
			// Checked exceptions pass through undeclared, since visit declares none.
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public final boolean visitPath(String path) 
			throws ExSyntaxError, XPath.ExInvalid {
		XmlElement reply;
		XmlBuilder args;
		(args = new XmlBuilder()).add("provider", null, "XSLT");
		ServiceInvocation call = new ServiceInvocation(session, "asset.meta.transform.provider.describe", args.document(), 0);
		List profiles;
		try {
			reply = call.execute(null, null);
		} finally {
			call.release();
		}
		if (reply != null) {
			if (ListUtil.isNotEmpty((profiles = 
						reply.elements("provider/profile")))) {
				for (Iterator i=profiles.iterator(); i.hasNext(); ) {
					reply = (XmlElement) i.next();
					if (StringUtils.equalsNullSafe(reply.xpathValue("@name"), 
							path)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// Escapes a value for use inside a quoted query literal within XML text.
	private static String escapeLiteral(String s) {
		// Quotes and backslashes get a backslash for the query syntax, while &, < and > become
		// entities because the query sits inside XML text; for example O'Brien & Co becomes
		// O\'Brien &amp; Co.
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': b.append("\\\\"); break;
			case '\'': b.append("\\'"); break;
			case '"': b.append("\\\""); break;
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked at run time, so the original throwable propagates; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
	
	private AbstractServerConnection session;
	ExportSettings options;
	/**
	 * -1 until start gets a task id from the server.
	 */
	private long taskId;
	/**
	 * asset.get calls that are executing right now.
	 */
	private LinkedList pendingCalls;
	private long byteLimit, bytesSinceReport;
	private long lastReportTime, unitsOfWork, unitsReported;
	
	{
		// Runs before each constructor body, so counters start at zero and taskId at -1.
		pendingCalls = new LinkedList();
		byteLimit = -1;
		bytesSinceReport = 0;
		taskId = -1;
		unitsOfWork = unitsReported = 0;
	}
	
}
