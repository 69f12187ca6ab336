/*
 * Reads items from a source, matches each one to the first enabled construct of the current build
 * profile, and passes the matched item to a visitor, either on the calling thread or through an
 * FcpScheduler that is created when more than one thread is requested. processRequest drives that
 * loop, and dispatchNode, tryExecute and invokeAndRecord carry one matched item down to
 * RefVisitor.visit, retrying transient failures for up to one day. A per-thread nesting counter
 * makes sure the lifecycle hook is started by the outermost processRequest call and stopped when
 * that call ends. The public static methods give collaborating writer and task classes access to
 * private helpers and shared state, such as name and path building, unique output files,
 * visited-path tracking and the operation count.
 */
package arc.export.matching;

import archive.Clock;
import archive.ValueType;
import archive.TypeAttribute;
import archive.Format;
import archive.Listener;
import archive.ObjectRefState;
import archive.TypeDescriptor;
import archive.RefVisitor;
import archive.ItemList;
import archive.ExportOptions;
import archive.NamedCount;
import archive.ResultCloser;
import archive.ProgressSink;
import archive.CompilerSink;
import archive.ContentWriter;
import archive.AssetExtractor;
import archive.ExportTask;
import archive.ProcessingJob;
import archive.ReadableSource;
import archive.BuildProfile;
import archive.Entry;
import archive.ListUtil;
import archive.Expression;
import archive.ElementContext;
import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import archive.RegexUtil;
import archive.FcpScheduler;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.parser.FunctionCompiler;
import archive.ArchiveStream;
import archive.ByteSource;
import archive.ByteSourceReader;
import archive.ProgressOutputStream;
import archive.XmlElement;
import archive.FileUtils;
import archive.StringUtils;
import archive.FunctionContext;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Walks the object hierarchy
 */
public final class ObjectRefCompiler {

    /**
     * Thrown when a run is ended before it completes.
     */
    public static class ExTerminated extends Exception {
        public ExTerminated() {
            super("The export was terminated");
        }
    }

    /**
     * Per-thread count of nested processRequest calls. It is static, so every compiler instance on
     * one thread shares it, and it is null when no call is active on that thread.
     */
    private static ThreadLocal nestingDepth = new ThreadLocal();
    private boolean running;
    public Entry entry;
    private int directoryMode;
    /**
     * Stack of BuildProfile objects searched from a given index down to index 0. The bottom entry
     * is the copy of the profile made in the constructor.
     */
    public Stack contextStack = new Stack();
    /**
     * Always the profile on top of contextStack. Its constructs are the candidates matched against
     * each source item.
     */
    private BuildProfile currentContext = null;
    public List listeners;
    /**
     * Normalized reference paths already exported. markVisited checks it with a linear search, so
     * each check costs time proportional to the number of keys seen so far.
     */
    private List visitedKeys;
    /**
     * Counts every item taken from a source by processRequest. It is updated without
     * synchronization.
     */
    private long iterationCount;
    public Listener lifecycleHook;
    /**
     * How long tryExecute keeps retrying transient failures, measured from the first attempt for
     * an item.
     */
    private long retryWindowMillis;
    public long operationCount;
    public FcpScheduler fcpScheduler;
    /**
     * Values above 1 switch execution from inline calls to the FcpScheduler.
     */
    private int threadCount = 1;

    /**
     * The profile is copied with unmodifiable views of its profile and construct lists, so list
     * changes cannot be made through this compiler. The constructs list must be non-null, while
     * profiles may be null.
     */
    public ObjectRefCompiler(Entry entry, BuildProfile profile, int threadCount) {
        BuildProfile copy
                = new BuildProfile(profile.name, profile.description,
                        profile.profiles==null ? null :
                        Collections.unmodifiableList(profile.profiles),
                        Collections.unmodifiableList(profile.constructs));
        pushContext(copy);
        this.entry = entry;
        iterationCount = 0;
        operationCount = 0;
        this.running = false;
        this.listeners = null;
        // 24 hours × 60 minutes × 60 seconds × 1000 ms = 86,400,000 ms.
        retryWindowMillis = 24 * 60 * 60 * 1000; // 1 day
        this.threadCount = threadCount;
        if (this.threadCount>1) {
            // When threadCount is 1 or less, fcpScheduler stays null, and tryExecute and
            // handleFailure treat null as the signal to run inline.
            fcpScheduler = new FcpScheduler("FCP", this.threadCount,
                    new ResultCloser(this));
        }
        visitedKeys = new ArrayList();
        // Parses "770" as base 8, giving 504 decimal. getDirectoryMode returns this value.
        this.directoryMode = Integer.parseInt("770", 8);
    }
    
    public final synchronized boolean isTerminated() {
        return false;
    }

    /**
     * Returns true if the key was already recorded. Otherwise it records the key and returns
     * false. The check and the add happen under one lock, so two threads cannot both see the same
     * key as new.
     */
    private synchronized boolean markVisited(String key) {
        if (visitedKeys.contains(key)) {
            return true;
        }
        visitedKeys.add(key);
        return false;
    }

    /**
     * Casts each listener to ProcessingJob and calls recordSuccess. A listener of any other type
     * throws ClassCastException.
     */
    private synchronized void notifyListenersBefore(TypeDescriptor obj,
            Entry entry, long amount) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ProcessingJob j = (ProcessingJob) listeners.get(i);
            j.recordSuccess();
        }
    }

    private synchronized void notifyListenersAfter(TypeDescriptor obj,
            Entry entry, long amount) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i);
        }
    }

    private synchronized void incrementOperationCount() {
        operationCount++;
    }

    private synchronized void notifyListenersProgress(TypeDescriptor obj,
            Entry entry, long amount) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i);
        }
    }

    /**
     * Walks the stack from index down to 0. At each level it first tests the level's own name,
     * then the names of that level's direct child profiles. The first hit wins, and null is
     * returned when none is found. Example: with stack [root{children: X}, B], findContext("X", 1)
     * misses B and finds X under root. index must be a valid stack position and name must be
     * non-null.
     */
    public BuildProfile findContext(String name, int index) {
        BuildProfile profile;
        while (true) {
            profile = (BuildProfile) contextStack.get(index);
            if (name.equals(profile.name)) {
                break;
            }
            // Child names are compared with child.name.equals, so every child profile must have a
            // non-null name.
            if (profile.profiles != null) {
                BuildProfile child;
                for (int i = 0; i < profile.profiles.size(); i++) {
                    child = (BuildProfile) profile.profiles.get(i);
                    if (child.name.equals(name)) {
                        return child;
                    }
                }
            }
            if (index == 0) {
                return null;
            }
            index--;
        }
        return profile;
    }

    public void pushContext(BuildProfile profile) {
        contextStack.push(profile);
        currentContext = profile;
    }

    /**
     * Searches constructs from level index down to 0 and returns the first construct whose name
     * equals name. A construct on a higher level therefore hides a lower one with the same name.
     * Returns null when nothing matches.
     */
    public TypeDescriptor findNodeByName(String name, int index) {
        BuildProfile context;
        TypeDescriptor node;
        while (true) {
            context = (BuildProfile) contextStack.get(index);
            if (context.constructs != null) {
                for (int i = 0; i < context.constructs.size(); i++) {
                    node = (TypeDescriptor) context.constructs.get(i);
                    // Constructs without a name are skipped rather than compared.
                    if (node.name != null && node.name.equals(name)) {
                        return node;
                    }
                }
            }
            if (index == 0) {
                return null;
            }
            index--;
        }
    }

    /**
     * Runs the matching loop without popping a context afterwards.
     */
    public final boolean process(ReadableSource src, RefVisitor factory,
            boolean outputStreamRequested, boolean validateOnly) {
        return processRequest(src, factory, outputStreamRequested, validateOnly,
                false);
    }

    /**
     * Returns false only when a matched construct's match call returns false, which also stops the
     * loop. Unmatched, skipped and disabled items leave the result true. When innerElement is
     * true, the top context is popped after the first item, returning to the enclosing profile.
     */
    public final boolean processRequest(ReadableSource src,
            RefVisitor factory, boolean outputStreamRequested,
            boolean validateOnly, boolean innerElement) {
        boolean b = true;
        // The hook is started only on the first, outermost call on this thread. Nested calls just
        // raise the counter, which handleFailure lowers again.
        if (lifecycleHook != null) {
            Integer depth = (Integer) nestingDepth.get();
            if (depth != null) {
                nestingDepth.set(depth + 1);
            } else {
                nestingDepth.set(1);
                try {
                    lifecycleHook.start();
                } catch (Throwable th) {
                    // A failure from start goes through the same unwinding as a failure in the
                    // loop.
                    handleFailure(th);
                }
            }
        }
        Throwable failure = null;
        try {
            while (src.hasMore()) {
                iterationCount++;
                Task.addSent(1L);
                TypeDescriptor matches = null;
                // The first construct that is set and whose matchNode accepts the current item
                // wins. Later constructs are not tried.
                for (int k = 0; k < currentContext.constructs.size(); k++) {
                    TypeDescriptor r = (TypeDescriptor) currentContext.constructs.get(k);
                    if (r.isSet() && r.matchNode(this, src)) {
                        matches = r;
                        break;
                    }
                }
                // Items that match no construct are reported to each listener as unmatched and do
                // not change the result.
                if (matches == null) {
                    src.current();
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            ((ProcessingJob) listeners.get(i)).recordUnmatched();
                        }
                    }
                } else {
                    boolean processed = true;
                    ExportOptions o = matches.exportOptions;
                    if (o != null) {
                        String label = o.label;
                        // Options with no label, or with the label "arcitecta", skip the visitPath
                        // check entirely.
                        if (label != null && !StringUtils.equalsNullSafe(label, "arcitecta")) {
                            // dryRun marks the options as already checked. The visitor is asked
                            // about a label only once per options object, and its answer is cached
                            // in skipErrors for every later item.
                            if (!o.dryRun) {
                                o.skipErrors = factory.visitPath(label);
                                o.dryRun = true;
                            }
                            // If the visitor refused the label, the item is not processed and the
                            // result stays true.
                            if (!o.skipErrors) {
                                Entry entry = src.current();
                                notifyListenersAfter(matches, entry, entry.lastModified());
                                processed = false;
                            }
                        }
                    }
                    if (processed) {
                        // A disabled construct does not run match. The item is only reported
                        // through notifyListenersBefore.
                        if (!matches.isEnabled()) {
                            Entry entry = src.current();
                            notifyListenersBefore(matches, entry,
                                    entry.lastModified());
                        } else if (!matches.match(this, src, factory,
                                outputStreamRequested, validateOnly)) {
                            b = false;
                            break;
                        }
                    }
                }
                // The pop happens after the first item only, because the flag is cleared. If the
                // source has no items at all, the loop never runs and nothing is popped.
                if (innerElement) {
                    contextStack.pop();
                    currentContext = (BuildProfile) contextStack.peek();
                    innerElement = false;
                }
            }
        } catch (Throwable th2) {
            // Any throwable, including errors, is kept so that handleFailure can unwind the
            // nesting counter before it is rethrown.
            failure = th2;
        }
        // A normal end also goes through handleFailure, once, so the nesting depth and hook are
        // unwound.
        handleFailure(failure);
        return b;
    }

    /**
     * Unwinds one level of nesting. For the outermost call it finishes the scheduler, stops the
     * hook, clears the per-thread counter and rethrows the given failure. A null failure means a
     * normal end.
     */
    private void handleFailure(Throwable th) {
        try {
            if (lifecycleHook == null) {
                return;
            }

            Integer depth = (Integer) nestingDepth.get();
            if (depth == null) {
                return;
            }

            // Inner calls only lower the counter. The hook stays running until the outermost call
            // ends.
            if (depth > 1) {
                nestingDepth.set(depth - 1);
                return;
            }

            // The scheduler is finished before the hook is stopped.
            try {
                if (fcpScheduler != null) {
                    fcpScheduler.finish();
                }
                lifecycleHook.stop();
            } catch (Throwable stopError) {
                if (th == null) {
                    throw stopError;
                }
            } finally {
                // Removing the counter lets the next outermost call on this thread start the hook
                // again.
                nestingDepth.remove();
            }
            if (th != null) {
                throw th;
            }
        } catch (Throwable undeclared) {
            // Checked throwables leave this method unchanged through sneakyThrow, even though it
            // declares no exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Throws ExTerminated when isTerminated reports true. Otherwise it hands the item to
     * tryExecute with the compiler's own lifecycleHook as the listener.
     */
    public final void dispatchNode(TypeDescriptor obj, Entry entry,
            RefVisitor factory, ObjectRefState state,
            boolean outputStreamRequested, boolean validateOnly)
            throws ExTerminated {
        if (isTerminated()) {
            throw new ExTerminated();
        }
        // Only constructs with a negative maxOccurs are executed here. For any other value the
        // call does nothing.
        if (obj.maxOccurs < 0) {
            tryExecute(obj, entry, state, factory, lifecycleHook,
                    outputStreamRequested, validateOnly);
        }
    }

    /**
     * Returns true once the work has run inline or been queued. With a scheduler, only failures
     * thrown by submit itself reach the retry handlers below. After a transient failure,
     * retryOnFailure either waits and the loop tries again, or it rethrows once the retry window
     * has passed.
     */
    private boolean tryExecute(TypeDescriptor obj, Entry entry,
            ObjectRefState state, RefVisitor factory,
            Listener listener, boolean outputStreamRequested,
            boolean validateOnly) throws ExTerminated {
        long initialTime = Clock.now();
        while (true) {
            try {
                if (isTerminated()) {
                    throw new ExTerminated();
                }
                entry.lastModified();
                // Each attempt gets a fresh shallow copy of the state. Object fields such as
                // options still refer to the caller's objects.
                ObjectRefState copy = new ObjectRefState();
                copy.label = state.label;
                copy.createdAt = state.createdAt;
                copy.modifiedAt = state.modifiedAt;
                copy.startOffset = state.startOffset;
                copy.endOffset = state.endOffset;
                copy.options = state.options;
                copy.dirty = state.dirty;
                copy.resolved = state.resolved;
                copy.complete = state.complete;
                // startOffset is taken from the entry's lastModified value, replacing the value
                // copied from state.
                copy.startOffset = entry.lastModified();
                // A null scheduler means the compiler was built with one thread.
                if (fcpScheduler == null) {
                    invokeAndRecord(obj, copy, entry, factory, listener,
                            outputStreamRequested, validateOnly);
                } else {
                    fcpScheduler.submit(new ExportTask(this, obj, copy, entry,
                            factory, listener, outputStreamRequested, validateOnly));
                }
                return true;
            } catch (TransientFailure failure) {
                retryOnFailure(obj, entry, failure, initialTime);
            } catch (TransientIOFailure failure) {
                retryOnFailure(obj, entry, failure, initialTime);
            }
        }
    }


    /**
     * Builds an AssetExtractor that links the compiler's root entry to the current entry, then
     * lets the visitor handle the item. The visitor's boolean result is returned.
     */
    private boolean invokeAndRecord(TypeDescriptor obj, ObjectRefState state,
            Entry entry, RefVisitor factory, Listener listener,
            boolean outputStreamRequested, boolean validateOnly) {
        long lastModified = entry.lastModified();
        AssetExtractor collector = new AssetExtractor(this,
                this.entry, entry, obj, lastModified,
                listener, factory, outputStreamRequested, validateOnly);
        boolean b = factory.visit(obj, entry, state, collector);
        // A false result from visit is reported the same way as a disabled construct.
        if (!b) {
            notifyListenersBefore(obj, entry, lastModified);
        }
        // The listener gets one unit of progress per item, whether visit succeeded or not.
        if (listener != null) {
            listener.update(1L, 0L);
        }
        return b;
    }


    /**
     * Either returns after a pause of about ten seconds, or rethrows the given failure once more
     * than retryWindowMillis have passed since initialTime. Example: a failure 25 hours after the
     * first attempt exceeds the 24-hour window and is rethrown, while one at 23 hours leads to
     * another try.
     */
    private void retryOnFailure(TypeDescriptor obj, Entry entry, Throwable th,
            long initialTime) {
        try {
            if (isTerminated()) {
                throw new ExTerminated();
            }
            // The failure that is rethrown here is the original transient failure, so the caller
            // sees its real cause.
            if (Clock.now() - initialTime > retryWindowMillis) {
                throw th;
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i);
                }
            }
            // The 10-second wait is split into ten 1-second sleeps, so termination is checked
            // between sleeps. An interrupt during a sleep leaves this method through sneakyThrow.
            long remaining = 10 * 1000;
            for (long i = 0; i < remaining; i += 1000) {
                if (isTerminated()) {
                    throw new ExTerminated();
                }
                Thread.sleep(1000);
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i);
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Joins the parts with the format's separator. A part's count selects how its key is used.
     * With count 1, "name" gives the entry name and any other key gives the metadata attribute of
     * that name. With count 3, the key is compiled and evaluated as a function. Any other count
     * uses the key as literal text. Example: parts [name/1, id/1], separator "_", entry name
     * "scan", attribute id=7 gives "scan_7". separator must be non-null.
     */
    private static String buildElementName(Entry entry, Format parts)
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException,
            SAXException {
        List lineParts = parts.parts;
        StringBuilder result = new StringBuilder();
        String separatorStr = parts.separator;
        boolean hasSeparator = separatorStr.length() > 0;
        boolean firstPart = true;
        if (ListUtil.hasItems(lineParts)) {
            XmlElement metaDoc = entry.xml;
            for (int i = 0; i < lineParts.size(); i++) {
                NamedCount namedCount = (NamedCount) lineParts.get(i);
                String value = namedCount.key;
                // When the entry has no metadata document, a count-1 key other than "name" stays
                // as its literal key text. A missing attribute gives "".
                if (namedCount.count == 1) {
                    if (StringUtils.equalsNullSafe("name", namedCount.key)) {
                        value = entry.name;
                    } else if (metaDoc != null) {
                        value = metaDoc.attribute(namedCount.key, "");
                    }
                } else if (namedCount.count == 3) {
                    Expression fn
                            = FunctionCompiler.compile(namedCount.key, FunctionContext.create());
                    // The function reads the entry's metadata through the thread's ElementContext.
                    // The finally block clears it even when evaluation throws, so the context does
                    // not leak into later work on the thread.
                    ElementContext.current.set(new ElementContext(metaDoc));
                    try {
                        value = fn.evaluate().toString();
                    } finally {
                        ElementContext.clear();
                    }
                }
                // Empty values are still joined. Two empty parts with separator "_" give "_".
                if (firstPart) {
                    result.append(value);
                    firstPart = false;
                } else {
                    String separator = "";
                    if (hasSeparator) {
                        separator = separatorStr;
                    }
                    result.append(separator + value);
                }
            }
        }

        if (result.length() > 0) {
            return result.toString();
        }

        return "";
    }

    /**
     * Builds a path with one File.separator before each non-empty part. Parts are resolved as in
     * buildElementName, except that count 1 always reads a metadata attribute and has no special
     * "name" key. Example: values "a", "", "b" give "/a/b" on Unix. With no parts, or only empty
     * ones, the result is "".
     */
    private static String buildFilePath(Entry entry, ItemList packageRefs)
            throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
            ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException,
            SAXException {
        List lineParts = packageRefs.values;
        StringBuilder result = new StringBuilder();
        if (ListUtil.hasItems(lineParts)) {
            XmlElement metaDoc = entry.xml;
            for (int i = 0; i < lineParts.size(); i++) {
                NamedCount namedCount = (NamedCount) lineParts.get(i);
                String value = namedCount.key;
                if (namedCount.count == 1) {
                    if (metaDoc != null) {
                        value = metaDoc.attribute(namedCount.key, "");
                    }
                } else if (namedCount.count == 3) {
                    Expression fn
                            = FunctionCompiler.compile(namedCount.key, FunctionContext.create());
                    ElementContext.current.set(new ElementContext(metaDoc));
                    try {
                        value = fn.evaluate().toString();
                    } finally {
                        ElementContext.clear();
                    }
                }
                // Empty values are dropped, so they never produce a double separator.
                if (StringUtils.isNotEmpty(value)) {
                    result.append(File.separator + value);
                }
            }
        }

        if (result.length() > 0) {
            return result.toString();
        }

        return "";
    }

    /**
     * Gives code outside this class a way to run invokeAndRecord with its own state, entry and
     * listener.
     */
    public static boolean execute(ObjectRefCompiler compiler, TypeDescriptor obj,
            ObjectRefState state, Entry entry, RefVisitor factory, Listener listener,
            boolean outputStreamRequested, boolean validateOnly) {
        return compiler.invokeAndRecord(obj, state, entry, factory, listener,
                outputStreamRequested, validateOnly);
    }

    public static void notifyProgress(ObjectRefCompiler compiler, long amount) {
        if (compiler.listeners != null) {
            for (int i = 0; i < compiler.listeners.size(); i++) {
                compiler.listeners.get(i);
            }
        }
    }

    /**
     * Returns 504, which is 770 in octal, as set in the constructor.
     */
    public static int getDirectoryMode(ObjectRefCompiler compiler) {
        return compiler.directoryMode;
    }

    /**
     * Mode 0 yields null for an existing file, mode 1 picks a free numbered
     * name next to it, any other mode deletes the existing file.
     */
    public static File resolveUniqueFile(ObjectRefCompiler compiler, int mode,
            File file, String suffix) throws IOException {
        // A file that does not exist is returned unchanged in every mode.
        if (file.exists() && mode == 0) {
            return null;
        }
        if (file.exists()) {
            if (mode == 1) {
                File candidate = file;
                String name = file.getName();
                // The suffix is removed before the extension is found and added back at the end.
                // Example: "data.tar.gz.part" with suffix ".part" gives candidates
                // "data.tar_1.gz.part", "data.tar_2.gz.part", and so on.
                if (suffix != null && name.endsWith(suffix)) {
                    name = name.substring(0, name.length() - suffix.length());
                }
                String extension = null;
                File parentDir = candidate.getParentFile();
                // A trailing dot gives no extension, so "file." becomes "file_1". A leading dot
                // gives an empty base, so ".cfg" becomes "_1.cfg".
                int dot = name.lastIndexOf('.');
                String baseName;
                if (dot == -1) {
                    baseName = name;
                } else {
                    baseName = name.substring(0, dot);
                    if (dot != name.length() - 1) {
                        extension = name.substring(dot + 1);
                    }
                }
                // Numbers start at 1 and the first name that does not exist is returned. The check
                // and the later creation are separate steps unless the call goes through
                // createUniqueFile.
                for (int i = 1; i < Integer.MAX_VALUE; i++) {
                    String candidateName = baseName + "_" + i;
                    if (extension != null) {
                        candidateName = candidateName + "." + extension;
                    }
                    if (suffix != null) {
                        candidateName = candidateName + suffix;
                    }
                    if (!(candidate = new File(parentDir, candidateName)).exists()) {
                        break;
                    }
                }
                return candidate;
            }
            // Any mode other than 0 or 1 deletes the existing file and returns the same path, so
            // the caller can overwrite it.
            FileUtils.deleteFile(file, true);
        }
        return file;
    }

    /**
     * resolveUniqueFile and the creation of its result as one step, so that concurrent callers
     * never get the same name.
     */
    public static synchronized File createUniqueFile(ObjectRefCompiler compiler, int mode,
            File file, String suffix) throws IOException {
        // Holds the class lock, so this is serialized with every other static synchronized call on
        // this class. When mode is 0 and the file exists, nothing is created and null is returned.
        File path = resolveUniqueFile(compiler, mode, file, suffix);
        if (path != null) {
            path.createNewFile();
        }
        return path;
    }

    public static ProgressOutputStream progressStream(ObjectRefCompiler compiler,
            OutputStream stream, Listener listener) {
        return new ProgressOutputStream(new ProgressSink(compiler, listener), stream,
                -1L, false);
    }

    public static void notifyEntryWritten(ObjectRefCompiler compiler,
            TypeDescriptor obj, Entry entry, long amount) {
        if (compiler.listeners != null) {
            for (int i = 0; i < compiler.listeners.size(); i++) {
                compiler.listeners.get(i);
            }
        }
    }

    public static String filePath(ObjectRefCompiler compiler, Entry entry,
            ItemList packageRefs) throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException,
            SAXException {
        return buildFilePath(entry, packageRefs);
    }

    /**
     * Keeps only the last depth components of a "/"-separated path and appends them under dir.
     * Example: "a/b/c/d" with depth 2 gives dir/c/d. A depth larger than the component count
     * appends all of them, and depth 0 returns dir unchanged. StringTokenizer skips empty
     * components, so "a//b" counts as two.
     */
    public static File resolvePathPrefix(ObjectRefCompiler compiler, File dir,
            String path, int depth) {
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        int countTokens = tokenizer.countTokens();
        // Skips the leading components. A negative depth makes this loop call nextToken more times
        // than there are tokens, which throws NoSuchElementException.
        for (int i = countTokens - depth; i > 0; i--) {
            tokenizer.nextToken();
        }
        for (int i = 0; i < depth && tokenizer.hasMoreTokens(); i++) {
            dir = new File(dir, tokenizer.nextToken());
        }
        return dir;
    }

    public static String elementName(ObjectRefCompiler compiler, Entry entry,
            Format parts) throws HierarchicalId.ExNotHierarchicalId,
            XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException,
            NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
            arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException,
            SAXException {
        return buildElementName(entry, parts);
    }

    public static ByteSourceReader sourceReader(ObjectRefCompiler compiler,
            ByteSource source) {
        return new ByteSourceReader(new CompilerSink(compiler), source, false);
    }

    /**
     * Returns the text after the last dot in name, so "scan.dcm" gives "dcm" and "scan." gives "".
     * Only when name has no dot does it use the extension of the entry's content. If there is no
     * dot and no content, it returns null.
     */
    public static String fileExtension(ObjectRefCompiler compiler, String name,
            Entry entry) {
        String extension = null;
        int dot = name.lastIndexOf(".");
        if (dot >= 0) {
            extension = name.substring(dot + 1);
        } else if (entry.hasContent()) {
            extension = entry.content().extension();
        }
        return extension;
    }

    /**
     * For each "path"-typed attribute of the construct's value type, works out a referenced path
     * relative to the entry's parent and exports it once per compiler through a ContentWriter
     * rooted at baseDir.
     */
    public static void exportReferencedPaths(ObjectRefCompiler compiler,
            TypeDescriptor obj, File baseDir, Entry entry, RefVisitor factory)
            throws ExSyntaxError, NamedFunction.InvalidNumberOfArguments {
        ValueType valueType = obj.type;
        if (valueType != null) {
            if (ListUtil.hasItems(valueType.attributes)) {
                for (TypeAttribute attribute : (List<TypeAttribute>) valueType.attributes) {
                    if (StringUtils.equalsNullSafe(attribute.type, "path")) {
                        String name = entry.name;
                        String ref;
                        // Without a pattern the attribute value is the reference itself. With a
                        // pattern, the value is a replacement applied to the entry name through
                        // RegexUtil.
                        if (attribute.pattern == null) {
                            ref = attribute.value;
                        } else {
                            ref = RegexUtil.replace(name, attribute.pattern, attribute.value);
                        }
                        StringBuilder builder = new StringBuilder();
                        // The joined path is normalized before it becomes the visited key, so two
                        // spellings that normalize to the same path are exported only once.
                        String path = ArchiveStream.normalizePath(builder.append(entry.parentPath)
                                .append("/").append(ref).toString(), "/", ".", "..");
                        // markVisited returns false only the first time it sees a path, across
                        // every thread using this compiler.
                        if (!compiler.markVisited(path.toString())) {
                            Entry target = new Entry();
                            target.name = ArchiveStream.getBaseName(path, "/");
                            target.path = path.toString();
                            target.parentPath = ArchiveStream.getParentPath(path, "/");
                            // The synthetic entry uses its parent path as its namespace.
                            target.namespace = target.parentPath;
                            ObjectRefState state = new ObjectRefState();
                            // The reference is visited with a fresh state marked dirty, whose
                            // complete flag comes from the attribute.
                            state.dirty = true;
                            state.complete = attribute.complete;
                            try {
                                factory.visit(obj, target, state,
                                        new ContentWriter(compiler, target, obj, baseDir));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through the synchronized incrementer, so concurrent scheduler tasks do not lose counts
     * on the public operationCount field.
     */
    public static void recordOperation(ObjectRefCompiler compiler) {
        compiler.incrementOperationCount();
    }

    public static void reportProgress(ObjectRefCompiler compiler,
            TypeDescriptor obj, Entry entry, long amount) {
        compiler.notifyListenersProgress(obj, entry, amount);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
