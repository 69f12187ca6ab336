/*
 * Imports files into the server by running a FileSystemCompiler scan, optionally inside a newly
 * created collection asset. resolve supplies a fresh session context to execute, which picks a
 * consumer, wraps it for logging when verbose, scans, flushes and then applies pending moves. In a
 * real run the progress reporter hands its results back through ImportListenerAdapter as pending
 * moves. A collection created here is destroyed again when nothing was processed; the result is
 * the dry-run count or the compiler's processed count.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a file system import through a FileSystemCompiler,
 * optionally creating a parent collection asset first.
 *
 */
public final class AssetImporter implements Lifecycle, Resolver {

	public AssetImporter(FileSystemCompiler compiler, 
			ImportOptions options) {
		this(compiler, options, null);
	}

	private AssetImporter(FileSystemCompiler compiler, 
			ImportOptions options, FileCursor c) {
		super();
		this.compiler = compiler;
		this.options = options;
		this.dryRun = false;
		this.cursor = null;
		this.verbose = false;
		this.log = null;
		this.bytesCount = 0;
		this.skippedCount = 0;
		return;
	}

	private Long execute(AbstractServerConnection session, 
			SessionContext callback) 
	throws ConstructMetadataException, FileSystemCompiler.ExTerminated,
	XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, 
	XPath.ExInvalid, IOException, InterruptedException {
		ServiceInvocation call;
		XmlElement reply;
		XmlBuilder args;
		boolean newSet = false;
		ConstructCallback cb;
		ProgressHandler handler = null;
		CountingConsumer counter = null;
		if (dryRun) {
			// A dry run only counts items, installs no output handler and creates nothing on the
			// server.
			cb = counter = new CountingConsumer();
		} else {
			// The progress reporter also serves as the compiler's output handler.
			handler = (ProgressHandler) (cb = new TaskProgressReporter(session, options, new ImportListenerAdapter(this)));
		}
		if (verbose) {
			// Logging wraps whichever consumer was chosen, while the output handler stays the
			// unwrapped reporter.
			cb = new LoggingConsumer(log, cb);
		}
		// Install the session context for the compiler.
		FileSystemCompiler.setSessionContext(callback);
		// Set the output handler.
		FileSystemCompiler com;
		com = this.compiler;
		com.outputHandler = handler;
		// Create a parent collection if this has been requested.
		if ((options.offset == -1) && options.createIfMissing && !dryRun) {
			(args = new XmlBuilder()).addBoolean("collection", true);
			// The namespace is defaultName if set, else target, else /, sent with create set to
			// false.
			args.add("namespace", new String[] { 
				"create", "false"}, 
			StringUtils.isEmpty(options.defaultName) ? 
			options.target == null
			? "/" : options.target
			: options.defaultName);
			if (!StringUtils.isEmpty(options.nameOverride)) {
				args.add("name", null, options.nameOverride);
			}
			call = new ServiceInvocation(session, "asset.create", 
					args.document(), 0);
			try {
				reply = call.execute(null, null);
				// The new collection's id is kept in options.offset, so a later run with the same
				// options skips creation.
				options.offset = reply.longValue("id");
				newSet = true;
			} finally {
				call.release();
			}
		}
		// Run the compiler over the input.
		com = this.compiler;
		ImportOptions opts;
		opts = this.options;
		List counters;
		(counters = new ArrayList()).add(new ResourceKey("bytes", -1));
		counters.add(new ResourceKey("skipped", 0));
		// Counters for bytes and skipped are registered for the scan, and the task is ended in the
		// finally even if the scan throws.
		Task.begin(null, -1, counters);
		try {
			// Without a cursor the scan covers only the compiler's root file.
			if (cursor == null) {
				com.scan(new SingleFileCursor(com.rootFile), 
						cb, opts.failFast, opts.skipErrors);
			} else {
				com.scan(cursor, cb,
						opts.failFast,
						opts.skipErrors);
			}
		} finally {
			Task.endTask();
		}
		this.compiler.flush();
		if (counter != null) {
			// A dry run returns the counter's count and skips pending moves and cleanup.
			return new Long(counter.count);
		} else {
			com = this.compiler;
			try {
				// Applies all pending moves; the list is cleared even if applying them throws.
				com.movePending(Long.MAX_VALUE);
			} finally {
				com.pendingMoves.clear();
			}
			// Remove the newly created collection if nothing was imported.
			if ((this.compiler.processedCount == 0)
					&& newSet) {
				(args = new XmlBuilder()).add("id", options.offset);
				// Only a collection created in this call is destroyed, and only when zero items
				// were processed.
				call = new ServiceInvocation(session, "asset.destroy", 
						args.document(), 0);
				try {
					call.execute(null, null);
				} finally {
					call.release();
				}
			}
			return new Long(this.compiler.processedCount);
		}
	}

	// ##################################################
	//             Resolver interface
	// ##################################################

	@Override
	public final Object resolve(AbstractServerConnection connection)
	throws ConstructMetadataException, FileSystemCompiler.ExTerminated,
	XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, 
	XPath.ExInvalid, IOException, InterruptedException {
		// Each resolve builds a new SessionContext for the given connection.
		return this.execute(connection, new SessionContext(connection));
	}

	@Override
	public final void start() {
		skippedCount++;
	}

	@Override
	public final void finish() {
		bytesCount++;
	}

	@Override
	public final void onUnreadable() {
		skippedCount++;
	}

	FileSystemCompiler compiler;
	private ImportOptions options;
	private FileCursor cursor;

	public boolean dryRun, verbose;
	public PrintStream log;
	public long bytesCount, skippedCount;

}
