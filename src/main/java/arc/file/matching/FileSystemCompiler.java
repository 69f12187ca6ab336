/*
 * Walks a file tree through a stack of Profile objects, matches each cursor item against the
 * constructs of the profile on top, and hands matched files, directories or archive groups to a
 * ConstructCallback. The work runs inline, or on an FcpScheduler pool when more than one thread is
 * requested. A per-thread depth counter pairs archiveFile with handleFailure so that only the
 * outermost call finishes the pool and signals onDone. Files are processed only once their
 * modification time has settled. Transient failures are retried with a ten-second back-off. Moves
 * queued with addPendingMoves are drained in insertion order by movePending; the static run and
 * fire helpers give code holding only a compiler reference access to the private steps.
 */
package arc.file.matching;

import archive.Clock;
import archive.ContentEntry;
import archive.EntryProperties;
import archive.ArchiveProgressListener;
import archive.ArchiveStats;
import archive.CompileAction;
import archive.ConstructCallback;
import archive.ConstructKey;
import archive.ArchiveWriter;
import archive.DirectoryConstruct;
import archive.Event;
import archive.EventBus;
import archive.FileAction;
import archive.FileConstruct;
import archive.Construct;
import archive.FileCursor;
import archive.CycleContext;
import archive.FcpScheduler;
import archive.FileUtils;
import archive.JobExecutor;
import archive.Lifecycle;
import archive.FileProgressListener;
import archive.Profile;
import archive.ProgressHandler;
import archive.ProgressInputStream;
import archive.ProgressOutputStream;
import archive.SessionContext;
import archive.StringUtils;
import arc.archive.ArchiveXmlOutput.ExInvalidType;
import arc.exception.TransientFailure;
import arc.exception.TransientIOFailure;
import arc.utils.Task;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Instances hold mutable scan state (construct stack, counters, pending moves) without locking
 * except where methods are marked synchronized, so one instance drives one scan at a time while
 * pool threads only reach the synchronized counters and notifiers.
 */
public final class FileSystemCompiler {
  /** Thrown when a scan stops because termination was requested. */
  public static class ExTerminated extends Exception {
  }

  /**
   * Platform separator that visitFile uses to extend the logical path with each child name as it
   * descends into directories.
   */
  public static final String SEPARATOR = File.separator;
  /**
   * Queue of ConstructKey moves (name is the source path, path the target), drained from the front
   * by movePending; the constructor starts it as a LinkedList.
   */
  public List pendingMoves;
  /**
   * Milliseconds a file's modification time must lie in the past before it counts as settled;
   * 30000 by default, and 0 disables settling altogether.
   */
  public long settleDelay;
  /**
   * Total milliseconds waitUntilSettled keeps polling before giving up; 600000 (ten minutes) by
   * default, and 0 also disables settling.
   */
  private long settleTimeout;
  public  File rootFile;
  /**
   * Normalized path of rootFile's parent with any trailing "/" removed; relativePath and
   * parentRelativePath strip it as a prefix, and it stays null when rootFile is null or has no
   * parent.
   */
  private String basePath;
  /**
   * Counts cursor items across all scan calls and is never reset, so the abort check every tenth
   * item keeps its cadence from one scan to the next.
   */
  private long checkCount;
  public  long processedCount;
  /**
   * Stack of Profile objects whose index 0 is the copy of the source profile; findConstruct and
   * findChildNode search from a given level down to 0.
   */
  public Stack constructStack;
  /**
   * Always the profile last pushed or peeked; scan matches items only against its constructs.
   */
  private Profile currentConstruct;
  private boolean terminated;
  public List listeners;
  private boolean skipUnreadable;
  /**
   * 86400000 ms, that is 24 hours: backOff rethrows the transient failure once retries of one file
   * or group have gone on longer than this.
   */
  private long maxRetryAge;
  private int threadCount = 1;
  /**
   * Created only when threadCount is above 1; while it is null every compile step runs on the
   * calling thread.
   */
  public FcpScheduler taskPool;
  /**
   * When null, archiveFile and handleFailure return at once and no onFile or onDone reaches a
   * handler.
   */
  public ProgressHandler outputHandler;

  /** The session of the running import, for the work done on pool threads. */
  private static volatile SessionContext sessionContext;

  /**
   * Static and volatile, so a single value is shared by every instance and a write here is visible
   * to pool threads that read it afterwards.
   */
  public static void setSessionContext(final SessionContext context) {
    sessionContext = context;
  }

  public static void dispatch(final Event a_event) {
    EventBus.dispatch(a_event);
  }
  
  /**
   * Returns at once while listeners is null, which is how the constructor leaves it.
   */
  private void notifyBefore(final Construct fc_construct, final String as_path, final long a_size) {
    if (listeners == null) {
      return;
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i);
    }
  }
  
  private void notifyWait(final Construct fc_construct, final String as_path, final long a_size) {
    if (listeners == null) {
      return;
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i);
    }
  }
  
  private void notifyEntry(final Construct fc_construct, final String as_path, final long a_size) {
    if (listeners == null) {
      return;
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i);
    }
  }
  
  /**
   * Casts each listener to Lifecycle, so every registered listener must implement it or a
   * ClassCastException stops the notification; synchronized because pool tasks reach it through
   * compileFile.
   */
  private synchronized void notifyStart(final Construct fc_construct, final String as_path, final long a_size) {
    if (listeners == null) {
      return;
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      ((Lifecycle)listeners.get(i)).start();
    }
  }
  
  /**
   * Synchronized because compileFile, which increments this, can run on several pool threads at
   * once.
   */
  private synchronized void countProcessed() {
    processedCount++;
  }
  
  private synchronized void notifyEnd(final Construct fc_construct, final String as_path, final long a_size) {
    if (listeners == null) {
      return;
    }
    
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i);
    }
  }
  
  public final synchronized boolean isTerminated() {
    return false;
  }
  
  /**
   * Checks the profile at a_level by its own name, then its child profiles by name, and on a miss
   * repeats one level lower. For a stack [root, A, B], findConstruct("x", 2) tries B, B's
   * children, A, A's children, root and root's children before returning null. an_id must not be
   * null.
   */
  public Profile findConstruct(final String an_id, final int a_level) {
    final Profile c_current = (Profile) constructStack.get(a_level);
    
    Profile c_found = null;
    if (an_id.equals(c_current.name)) {
        c_found = c_current;
    } 
    else if (c_current.profiles != null) {
        for (int i = 0; i < c_current.profiles.size(); i++) {
            final Profile c_constructSet = (Profile) c_current.profiles.get(i);
            if (c_constructSet.name.equals(an_id)) {
                c_found = c_constructSet;
                break;
            }
        }
    }

    if (c_found != null) {
        return c_found;
    }

    if (a_level == 0) {
        return null;
    }

    return findConstruct(an_id, a_level - 1);

  }
  
  /**
   * Keeps currentConstruct equal to the stack top; the pop in scan restores it with peek.
   */
  public void pushConstruct(final Profile ac_constructSet) {
    constructStack.push(ac_constructSet);
    currentConstruct = ac_constructSet;
  }
  
  /**
   * Searches the constructs, not the child profiles, of each level from level down to 0, skipping
   * constructs without a name; the first name match at the deepest level wins.
   */
  public Construct findChildNode(final String id, final int level) {
    final Profile profile = (Profile)constructStack.get(level);
    
    Construct found = null;
    if (profile.constructs != null) {
      for (int i = 0; i < profile.constructs.size(); i++) {
        final Construct fc_child = (Construct)profile.constructs.get(i);
        if (fc_child.name != null && fc_child.name.equals(id)) {
          found = fc_child;
          break;
        }
      }
    }
    
    if (found != null) {
      return found;
    }
    
    // bubble up
    if (level == 0) {
      return null;
    }
    
    return findChildNode(id, level-1);
  }
  
  public FileSystemCompiler(final File aFile, final Profile for_source, final int a_threadCount) {
    super();
    
    constructStack = new Stack();
    currentConstruct = null;
    pendingMoves = new LinkedList();
    // Wraps the source lists in unmodifiable views, so nothing reached through the stack can
    // change the caller's profile; for_source.constructs must not be null, since
    // Collections.unmodifiableList rejects null.
    final Profile for_constructProfile = new Profile(for_source.name, for_source.description, for_source.profiles == null ? null : Collections.unmodifiableList(for_source.profiles), Collections.unmodifiableList(for_source.constructs));
    pushConstruct(for_constructProfile);
    
    settleDelay = 30000L;
    settleTimeout = 600000L;
    rootFile = aFile;
    if (rootFile != null) {
      // For rootFile /data/in/batch the base becomes "/data/in", so relativePath later turns
      // "/data/in/batch/a.txt" into "batch/a.txt".
      basePath = rootFile.getParentFile() == null ? null : FileUtils.normalizedPath(rootFile.getParentFile());
    }
    if (basePath != null && basePath.endsWith("/")) {
      basePath = basePath.substring(0, basePath.length() - 1);
    }
    checkCount = 0;
    processedCount = 0;
    terminated = false;
    listeners = null;
    skipUnreadable = true;
    maxRetryAge = 86400000L;
    
    threadCount = a_threadCount;
    // A count of 1 or less leaves taskPool null and forces the inline branches in visitFile and
    // compileArchive.
    if (threadCount > 1) {
      taskPool = new FcpScheduler("FCP", threadCount, new JobExecutor(this));
    }
  }
  
  public final boolean scan(final FileCursor a_cursor, final ConstructCallback fc_callback, boolean b_isFlow, boolean b_singleMatch)
  throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
	// Keeps the current profile for the whole scan.
	return scan(a_cursor, fc_callback, b_isFlow, b_singleMatch, false);
  }
  
  /**
   * Each item goes to the first construct of the current profile whose scan accepts it; constructs
   * with a null preserve are never tried, unmatched items are skipped on the cursor, and a false
   * from process ends the scan with false. Returns true once the cursor is exhausted.
   */
  public final boolean scan(FileCursor a_cursor, final ConstructCallback fc_callback, boolean b_isFlow, boolean b_singleMatch, boolean b_popAfterScan)
  throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
    while (a_cursor.hasNext()) {
      checkCount++;
      // Items 10, 20, 30 and so on call Task.checkAborted, spacing the check out instead of paying
      // for it on every item.
      if (checkCount % 10 == 0) {
        Task.checkAborted();
      }
      
      Construct matched = null;
      
      // find match
      for (int i = 0; i < currentConstruct.constructs.size(); i++) {
        final Construct candidate = (Construct)currentConstruct.constructs.get(i);
        if (candidate.preserve == null) {
          continue;
        }
        
        if (candidate.scan(this, a_cursor)) {
          matched = candidate;
          break;
        }
      }
      
      if (matched == null) {
        // skip item
        a_cursor.skip();
      }
      else {
        // process match - false == terminate
        if (!matched.process(this, a_cursor, fc_callback, b_isFlow, b_singleMatch)) {
          return false;
        }
      }

      // The pop happens once, after the first item whether or not it matched, and the flag is
      // cleared so later items use the restored profile. The stack must hold at least two
      // profiles, or peek on the emptied stack throws EmptyStackException.
      if (b_popAfterScan) {
    	  constructStack.pop();
    	  currentConstruct = (Profile)constructStack.peek();
    	  b_popAfterScan=false;
      }
    }
    
    return true;
  }
  
  /**
   * With basePath "/data/in", "/data/in/x/y" becomes "x/y" and "/data/in" itself becomes "in". Any
   * other path must start with basePath plus one separator character, since the prefix is cut by
   * length only.
   */
  private String relativePath(final String as_fullPath) {
    // strip this off if given path begins with file we are processing
    if (basePath == null) {
      return as_fullPath;
    }
    String s_ret = as_fullPath;
    
    if (as_fullPath.equals(basePath)) {
      final int index = as_fullPath.lastIndexOf("/");
      if (index == -1) {
        return s_ret;
      }
      
      s_ret = as_fullPath.substring(index + 1);
    }
    else {
      s_ret = as_fullPath.substring(basePath.length() + 1);
    }
    
    return s_ret;
  }
  
  /**
   * Per-thread nesting count of archiveFile calls; null means no archive is open on that thread.
   */
  private static ThreadLocal reentryDepth = new ThreadLocal();
  
  /**
   * Only the outermost call on a thread sets the depth to 1 and calls onFile; nested calls just
   * raise the depth and return. If onFile throws, handleFailure closes the depth at once and
   * rethrows the error.
   */
  public void archiveFile(final File aFile) {
    if (outputHandler == null) {
      return;
    }
    
    Integer level = (Integer)reentryDepth.get();
    if (level != null) {
      reentryDepth.set(new Integer(level.intValue() + 1));
      return;
    }
    reentryDepth.set(new Integer(1));
    
    try {
      outputHandler.onFile(aFile.getAbsoluteFile());
    }
    catch(final Throwable error) {
      handleFailure(error);
    }
  }
  
  /**
   * Each call closes one level opened by archiveFile. Two nested archiveFile calls give depth 2:
   * the first handleFailure lowers it to 1 and returns, the second finishes the pool, calls
   * onDone, clears the depth and rethrows failure. An onDone error is thrown only when failure is
   * null; otherwise failure wins.
   */
  public void handleFailure(Throwable failure) {
    if (outputHandler == null) {
      return;
    }

    Integer level = (Integer)reentryDepth.get();
    if (level == null) {
      return;
    }
    
    if (level.intValue() > 1) {
      reentryDepth.set(new Integer(level.intValue() - 1));
      return;
    }
    
    try {
      if (taskPool != null) {
        taskPool.finish();
      }
      
      outputHandler.onDone();
    }
    catch(final Throwable error) {
      // an earlier failure takes precedence
      if (failure == null) {
        throw sneakyThrow(error);
      }
    }
    finally {
      // Removing in finally lets the next archive on this thread start again at depth 1 even if
      // onDone throws.
      reentryDepth.remove();
    }
    
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }
  
  /**
   * Depth-limited constructs archive this single file as a group and must allow following links,
   * or an exception is raised. Other constructs visit the file with the construct description as
   * comment. Every error is caught so the depth opened by archiveFile is always closed, and
   * handleFailure then rethrows it unchecked.
   */
  public final void archiveEntry(final Construct fc_construct, final String as_path, final File aFile, final ConstructCallback fc_callback, final EntryProperties fc_entry, final boolean b_isFlow, final boolean b_singleMatch) {
    if (isTerminated()) {
      throw sneakyThrow(new FileSystemCompiler.ExTerminated());
    }
    
    fc_entry.group = fc_construct.label;
    archiveFile(aFile);
    
    Throwable failure = null;
    try {
      if (fc_construct.hasDepthLimit()) {
        if (!fc_construct.isFollowLinks()) {
          throw new Exception("Archive requested but content consumption is disabled for construct '" + fc_construct.getName() + "'");
        }        
        
        final int ai_depth = fc_construct.getDepthLimit();
        final ProgressHandler output = outputHandler;
        final ArrayList list = new ArrayList(1);
        list.add(aFile);
        compileArchive(fc_construct, as_path, list, ai_depth, fc_entry, fc_callback, output, b_isFlow, b_singleMatch);
      }
      else {
        fc_entry.comment = fc_construct.description;
        visitFile(fc_construct, as_path, aFile, fc_entry, fc_callback, outputHandler, b_isFlow, b_singleMatch);
      }

    }
    catch(Throwable error) {
      failure = error;
    }
    // Closes the depth opened by archiveFile above, once, on success and on failure alike.
    handleFailure(failure);
  }

  /**
   * Returns normally so the caller retries, after ten one-second sleeps (i = 0, 1000 … 9000) with
   * a termination check before each. Once more than maxRetryAge has passed since a_startTime,
   * cause is rethrown; checked throwables leave through sneakyThrow without being declared.
   */
  private void backOff(final Construct fc_construct, final String as_path, final Throwable cause, final long a_startTime) {
    try {
      if (isTerminated()) {
        throw new FileSystemCompiler.ExTerminated();
      }
      if (Clock.now() - a_startTime > maxRetryAge) {
        throw cause;
      }
      
      if (listeners != null) {
        for (int i = 0; i < listeners.size(); i++) {
          listeners.get(i);
        }
      }
      
      for (long i = 0; i < 1000 * 10; i += 1000) {
        if (isTerminated()) {
          throw new FileSystemCompiler.ExTerminated();
        }
        
        Thread.sleep(1000);
      }
      
      if (listeners != null) {
        for (int i = 0; i < listeners.size(); i++) {
          listeners.get(i);
        }
      }
    }
    catch(final Throwable error) {
      throw sneakyThrow(error);
    }
  }
  
  /**
   * Unlike archiveEntry, the label replaces the group only when it is not empty, and no depth is
   * opened through archiveFile. Depth-limited constructs put all files into one archive group;
   * otherwise each file is visited in turn, and the first false stops the remaining files.
   */
  public final void archiveEntries(final Construct fc_construct, final String as_path, final List aA_files, final ConstructCallback fc_callback, final EntryProperties fc_entry, final boolean b_isFlow, final boolean b_singleMatch)
  throws FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
    if (isTerminated()) {
      throw new FileSystemCompiler.ExTerminated();
    }
    
    if (StringUtils.isNotEmpty(fc_construct.label)) {
      fc_entry.group = fc_construct.label;
    }
    
    if (fc_construct.hasDepthLimit()) {
      compileArchive(fc_construct, as_path, aA_files, fc_construct.getDepthLimit(), fc_entry, fc_callback, outputHandler, b_isFlow, b_singleMatch);
      return;
    }
    
    // so instead must pass individually!
    for (int i = 0; i < aA_files.size(); i++) {
      if (!visitFile(fc_construct, as_path, (File)aA_files.get(i), fc_entry, fc_callback, outputHandler, b_isFlow, b_singleMatch)) {
        return;
      }
    }
  }
  
  /**
   * startTime is taken once, so the 24-hour limit in backOff covers all retries of this file
   * together. Each retry reruns the whole body, including any directory children already handled.
   * Returns false only when a file never settles or a nested visit returns false; with a pool,
   * errors in compileFile surface on pool threads rather than here.
   */
  private boolean visitFile(final Construct fc_construct, final String as_path, final File aFile, final EntryProperties fc_entry, final ConstructCallback fc_callback, final ProgressHandler output, final boolean b_isFlow, final boolean b_singleMatch)
  throws FileSystemCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException {
    long startTime = Clock.now();
    
    while (true)
      try {
        if (isTerminated()) {
          throw new FileSystemCompiler.ExTerminated();
        }
        
        if (aFile.isDirectory()) {
          // next in search of files
          final File A_files[] = FileUtils.listing(aFile);
          // A directory with no counted entries is compiled as an entry of its own with the shared
          // fc_entry, so empty directories still reach the callback.
          if (ContentEntry.count(A_files) > 0) {
            for (int i = 0; i < A_files.length; i++) {
              final File file  = A_files[i];
              if (!visitFile(fc_construct, as_path + SEPARATOR + file.getName(), file, fc_entry, fc_callback, output, b_isFlow, b_singleMatch)) {
                return false;
              }
            }
          }
          else {
            if (taskPool == null) {
              compileFile(fc_construct, as_path, fc_entry, aFile, fc_callback, output, b_isFlow, b_singleMatch);
            }
            else {
              taskPool.submit(new FileAction(this, fc_construct, as_path, fc_entry, aFile, fc_callback, output, b_isFlow, b_singleMatch));
            }
          }
        }
        else {
          final String as_filename = FileUtils.normalizedPath(aFile);
          final long a_fileSize = FileUtils.sizeOf(aFile);
          notifyBefore(fc_construct, as_filename, a_fileSize);
          // Files the construct does not read count as one skipped unit of progress and are not
          // compiled.
          if (!fc_construct.isReadable(this, aFile)) {
            notifyStart(fc_construct, as_filename, a_fileSize);
            if (output != null) {
              output.onProgress(0, 1, 0);
            }
          }
          else {
            if (!waitUntilSettled(fc_construct, aFile)) {
              return false;
            }
            
            // A fresh EntryProperties per file keeps name, created, size and stats apart for tasks
            // that may run at once. options, metadata, entries and errors stay the same references
            // as in fc_entry.
            final EntryProperties copy = new EntryProperties();
            copy.name = fc_entry.name;
            copy.target = fc_entry.target;
            copy.checksum = fc_entry.checksum;
            copy.complete = fc_entry.complete;
            copy.group = fc_entry.group;
            copy.comment = fc_entry.comment;
            copy.created = fc_entry.created;
            copy.modified = fc_entry.modified;
            copy.size = fc_entry.size;
            copy.stats = fc_entry.stats;
            copy.options = fc_entry.options;
            copy.metadata = fc_entry.metadata;
            copy.entries = fc_entry.entries;
            copy.errors = fc_entry.errors;
            copy.name = FileUtils.normalizedPath(aFile);
            copy.created = new Date(aFile.lastModified());
            copy.size = FileUtils.sizeOf(aFile);
            copy.stats = new ArchiveStats(aFile);
            
            if (taskPool == null) {
              compileFile(fc_construct, as_path, copy, aFile, fc_callback, output, b_isFlow, b_singleMatch);
            }
            else {
              taskPool.submit(new FileAction(this, fc_construct, as_path, copy, aFile, fc_callback, output, b_isFlow, b_singleMatch));
            }
          }
        }
        
        return true;
      }
      catch (TransientFailure cause) {
        backOff(fc_construct, as_path, cause, startTime);
      }
      catch (TransientIOFailure cause) {
        backOff(fc_construct, as_path, cause, startTime);
      }
  }
  
  /**
   * The callback decides whether the file is taken. A taken file is counted and reported ended
   * only when sizes are being discovered (entry size below 0), the construct has a callback, or
   * links are not followed. A refused file counts as one skipped unit. onProgress(1, 0, 0) follows
   * in both cases.
   */
  private boolean compileFile(final Construct fc_construct, final String as_path, final EntryProperties fc_entry, final File aFile, final ConstructCallback fc_callback, final ProgressHandler output, final boolean b_isFlow, final boolean b_singleMatch)
  throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
    FileConstruct fc_copy = null;
    boolean b_success = false;
    
    final String as_fullPath = FileUtils.normalizedPath(aFile); 
    final long a_fileSize = aFile.length(); 
    // The logical as_path, not the file's own path, is made relative for the callback.
    final String s_path = relativePath(as_path);
    final boolean b_discover = fc_entry.size < 0;
    
    fc_copy = new FileConstruct(this, rootFile, aFile, fc_construct, as_fullPath, a_fileSize, b_isFlow, output, b_singleMatch, as_path);
    b_success = fc_callback.visit(fc_construct, s_path, fc_entry, fc_copy);
    if (b_success) {
      // process
      if (b_discover || fc_construct.hasCallback() || !fc_construct.isFollowLinks()) {
        countProcessed();
        notifyEnd(fc_construct, as_fullPath, a_fileSize);
      }
    }
    else {
      // don't process (skipping)
      notifyStart(fc_construct, as_fullPath, a_fileSize);
      if (output != null) {
        output.onProgress(0, 1, 0);
      }
    }
    
    // done
    if (output != null) {
      output.onProgress(1, 0, 0);
    }
    
    return b_success;
  }
  
  /**
   * Sets the group comment to the archive type and its created date to the newest modification
   * time found among the files and everything beneath them. Files modified at 1000 and 5000 with a
   * nested child at 7000 give Date(7000); an empty list leaves Date(-1). Retries transient
   * failures the same way visitFile does.
   */
  private boolean compileArchive(final Construct fc_construct, final String as_path, final List aA_files, final int ai_depth, final EntryProperties ap_group, final ConstructCallback fc_callback, final ProgressHandler output, final boolean b_isFlow, final boolean b_singleMatch)
  throws XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
    long startTime = Clock.now();
    
    while (true)
      try {
        // A non-null group is changed in place, so the caller's EntryProperties carries the
        // comment, date and options afterwards.
        final EntryProperties p_group = ap_group==null ? new EntryProperties() : ap_group;
        
        // prep time
        long l_latest = -1;
        for (int i = 0; i < aA_files.size(); i++) {
          	l_latest = latestModified((File)aA_files.get(i), l_latest);
        }

        // prep group comment
        String s_extension = "application/arc-archive";
        p_group.comment = s_extension;

        p_group.created = new Date(l_latest);

        // prep options
        if (fc_construct.archiveOptions != null && p_group.options == null) {
          p_group.options = fc_construct.archiveOptions;
        }

	    if (taskPool == null) {
	      archiveFiles(fc_construct, as_path, p_group, aA_files, ai_depth, fc_callback, output);
	    }
	    else {
	      taskPool.submit(new CompileAction(this, fc_construct, as_path, p_group, aA_files, ai_depth, fc_callback, output, b_isFlow, b_singleMatch));
	    }
        
        return true;
      }
      catch(TransientFailure cause) {
        backOff(fc_construct, as_path, cause, startTime);
      }
      catch(TransientIOFailure cause) {
        backOff(fc_construct, as_path, cause, startTime);
      }
  }
  
  /**
   * Wraps the whole file list and depth in one DirectoryConstruct for a single callback visit; the
   * callback's result is not used.
   */
  private void archiveFiles(final Construct fc_construct, final String as_path, final EntryProperties ap_group, final List aa_contents, final int ai_depth, final ConstructCallback fc_callback, final ProgressHandler output)
  throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
    final String s_path = relativePath(as_path); 
    final String s_value = ap_group.comment;
    final DirectoryConstruct fc_copy = new DirectoryConstruct(this, rootFile, aa_contents, ai_depth, fc_construct, output, s_value);
    fc_callback.visit(fc_construct, s_path, ap_group, fc_copy);
  }
  
  
  /**
   * Recursive maximum over the file and its descendants; File.lastModified yields 0 for a missing
   * file, so a vanished entry cannot raise the result.
   */
  private static long latestModified(final File file, final long al_lastModified) {
    long l_lastModified = al_lastModified;

    final long l_modified = file.lastModified();
    if (l_modified > al_lastModified) {
      l_lastModified = l_modified;
    }

    // and note nested items
    if (file.isDirectory()) {
    	final File a_files[] = FileUtils.listing(file);
    	if (a_files != null) {
            for (int i = 0; i < a_files.length; i++) {
              final File file2 = a_files[i];
              
              final long l_nested = latestModified(file2, l_lastModified);
              if (l_nested > l_lastModified) {
            	  l_lastModified = l_nested;
              }
            }
    	}
    	
    }    
    
    return(l_lastModified); 
  }
  
  /**
   * With skipUnreadable set, the default, a missing or unreadable file is reported through
   * onUnreadable and skipped instead of failing the archive. Entry names are built with "/" on
   * every platform: as_path "a" with directory "b" holding "c.txt" gives "a/b/c.txt", and a null
   * as_path at the top gives "b/c.txt". Children are written with a null prefix.
   */
  private void writeEntry(final Construct fc_construct, final ProgressHandler output, final ArchiveWriter writer, final String as_path, final File aFile, final String as_prefix)
  throws ExInvalidType, FileSystemCompiler.ExTerminated, IOException {
    if (skipUnreadable) {
      if (!FileUtils.exists(aFile) || !aFile.canRead()) {
    	final String as_name = FileUtils.normalizedPath(aFile);
        if (listeners != null) {
          for (int i = 0; i < listeners.size(); i++) {
            ((Lifecycle)listeners.get(i)).onUnreadable();
          }
        }
        return;
      }
    }
    
    if (isTerminated()) {
      throw new FileSystemCompiler.ExTerminated();
    }
    
    if (aFile.isDirectory()) {
      final String s_path = as_path == null ? aFile.getName() : as_path + "/" + aFile.getName(); 
      final File   a_files[] = FileUtils.listing(aFile);
      if (ContentEntry.count(a_files) > 0 ) {
        for (int i = 0; i < a_files.length; i++) {
          writeEntry(fc_construct, output, writer, s_path, a_files[i], null);
        }
      }
      else if (fc_construct.verbose) {
        // empty directory is written as a marker entry
        final String s_fullPath = FileUtils.normalizedPath(aFile);
        // isFile is false for a directory, so the reported size here is always 0.
        final long a_fileSize = aFile.isFile() ? FileUtils.sizeOf(aFile) : 0;
        notifyEntry(fc_construct, s_fullPath, a_fileSize);
        writer.begin("//DIRECTORY//", s_path + "/", 0);
        writer.closeStream();
        notifyEnd(fc_construct, s_fullPath, a_fileSize);
        if (output != null) {
        	output.onProgress(1, 0, 0);
        }
      }
    }
    else {
      final String s_path = as_path == null ? aFile.getName() : as_path + "/" + aFile.getName(); 
      final String s_fullPath = FileUtils.normalizedPath(aFile);
      final long a_fileSize = aFile.isFile() ? FileUtils.sizeOf(aFile) : 0;
      notifyEntry(fc_construct, s_fullPath, a_fileSize);
      final CycleContext io_input = new CycleContext(aFile);
      // The input is closed in finally even when write throws; end notification and progress
      // follow only after a successful write.
      try {
        writer.write(as_prefix, s_path, new ProgressInputStream(new ArchiveProgressListener(this, output), io_input, false));
      }
      finally {
        io_input.close();
      }
      
      notifyEnd(fc_construct, s_fullPath, a_fileSize);
      
      if (output != null) {
          output.onProgress(1, 0, 0);
        }      
    }
  }
  
  /**
   * Waits for the file and, recursively, every directory child to settle without reading any
   * content; the first file that never settles stops the walk with false.
   */
  public final boolean processFile(final Construct fc_construct, final File aFile) throws FileSystemCompiler.ExTerminated, InterruptedException {
    if (waitUntilSettled(fc_construct, aFile)) {
      if (aFile.isDirectory()) {
        // next in search of files
        final File A_files[] = FileUtils.listing(aFile);
        if (A_files != null) {
          for (int i = 0; i < A_files.length; i++) {
            if (!processFile(fc_construct, A_files[i])) {
              // flush us up
              return false;
            }
          }
        }
      }
    }
    else {
      return false;
    }
    
    return true;
  }
  
  /**
   * A file modified 45 s ago passes at once with the 30 s default. One modified 10 s ago is polled
   * each second and passes about 20 s later. Polling gives up with false after settleTimeout,
   * which is 600 one-second polls by default.
   */
  private boolean waitUntilSettled(final Construct fc_construct, final File aFile)
  throws FileSystemCompiler.ExTerminated, InterruptedException {
    if (settleTimeout == 0 || settleDelay == 0) {
      return true;
    }
    
    long l_elapsedSettleTime = 0;
    long l_now = Clock.now();
    
    if (l_now - aFile.lastModified() >= settleDelay) {
      return true;
    }
    
    // A modification time more than settleDelay in the future can never age into range, so the
    // file instead waits in rounds of settleDelay and counts as settled once the time is unchanged
    // across a round; with the defaults, 20 rounds are tried before false.
    if (aFile.lastModified() > l_now + settleDelay) {
      // modification time lies in the future: wait until it stops changing
      long l_previousSettledModTime = aFile.lastModified();
      for (; l_elapsedSettleTime < settleTimeout; l_elapsedSettleTime += settleDelay) {
        for (long l_waitTime = 0; l_waitTime < settleDelay; l_waitTime += 1000) {
          notifyWait(fc_construct, FileUtils.normalizedPath(aFile), FileUtils.sizeOf(aFile));
          Thread.sleep(1000);
          if (isTerminated()) {
            throw new FileSystemCompiler.ExTerminated();
          }
        }
        
        long l_currentSettledModTime = aFile.lastModified();        
        if (l_currentSettledModTime == l_previousSettledModTime) {
          return true;
        }
        
        l_previousSettledModTime = l_currentSettledModTime;
      }
      
      return false;
    }
    
    // Times in the future but within settleDelay also land here and keep polling until the clock
    // has passed them by settleDelay.
    while (l_elapsedSettleTime < settleTimeout) {
      notifyWait(fc_construct, FileUtils.normalizedPath(aFile), FileUtils.sizeOf(aFile));
      Thread.sleep(1000);
      if (isTerminated()) {
        throw new FileSystemCompiler.ExTerminated();
      }
      
      l_elapsedSettleTime += 1000;
      l_now = Clock.now();
      if (l_now - aFile.lastModified() >= settleDelay) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Call after scanning so submitted actions complete; stop runs in finally so the pool is shut
   * down even when finish throws. Does nothing without a pool.
   */
  public final void flush() { 
    if (taskPool == null) {
      return;
    }
    
    try {
      taskPool.finish();
    }
    finally {
      taskPool.stop();
    }
    
  }
  
  public final void addPendingMoves(final List as_moveFiles) throws IOException {
    // A null or empty list changes nothing.
    if (ContentEntry.isEmpty(as_moveFiles)) {
        return;
    }
    
    List l_merged = pendingMoves;
    if (as_moveFiles != null) {
        if (l_merged == null) {
            l_merged = new ArrayList(as_moveFiles);
        }
        else {
            l_merged.addAll(as_moveFiles);
        }
    }
    pendingMoves = l_merged;

    if (! pendingMoves.isEmpty()) {
        // Purge threshold: 4990 pending plus 20 new gives 5010, which moves the oldest 1000 and
        // leaves 4010.
        if (pendingMoves.size() >= 5000) {
            System.out.println("FCP: Files awaiting move have reached purge threshold (5000). Moving first 1000 files.");
            movePending(1000);
        }
    }
  }

  /**
   * Entries are handled in insertion order and removed whether the move succeeded, the source was
   * missing or the entry was null; nulls still count toward maxCount. With maxCount 1000, exactly
   * the first 1000 entries leave the list.
   */
  public final synchronized void movePending(long maxCount) throws IOException {
    
    if (ContentEntry.isEmpty(pendingMoves)) {
        return;
    }
    
    long count = 0;
    for (final Iterator iterator = pendingMoves.iterator(); iterator.hasNext();) {
      final ConstructKey pf_prefixName =  (ConstructKey)iterator.next();
      
      count++;
      if (pf_prefixName != null) {
          // perform move
          boolean b_success = false; 
          final File src  = new File(pf_prefixName.name); 
          if (!src.exists()) {
              b_success = false; 
          } 
          else {
              final File trg = new File(pf_prefixName.path);
              // 511 decimal is octal 777, read, write and execute for everyone, for the created
              // directories and the moved target.
              FileUtils.makeDirsWithMode(trg, 511);
              b_success = FileUtils.moveFile(src, trg);
              FileUtils.setUnixMode(trg, 511);
          } 
          
          if (b_success) {
              // For optional entries whose source directory is not the root (compared
              // case-insensitively) and is now empty, that directory is handed to replaceFile.
              if (pf_prefixName.optional) {
                  final String parent = new File(pf_prefixName.name).getParent();
                  if (! StringUtils.equalsIgnoreCaseNullSafe(parent, rootFile.getAbsolutePath())) {
                    final File rootDir  =   new File(parent);
                    final File children[] = rootDir.listFiles();

                    // isDirectory is tested first, so a null listing for a non-directory is never
                    // dereferenced.
                    if (rootDir.isDirectory() && children.length == 0) {
                        FileUtils.replaceFile(rootFile, rootDir, false, null);
                    }
                  }
              }
          }
      }
      
      iterator.remove();
      if (count >= maxCount) {
        break;
      }
  }
    
  }

  /**
   * Static bridge so code holding only a compiler reference can run the private compileFile with
   * the same arguments the inline branch uses.
   */
  public static boolean runCompileFile(final FileSystemCompiler compiler, final Construct fc_construct, final String as_path, final EntryProperties fc_entry, final File aFile, final ConstructCallback fc_callback, final ProgressHandler output, final boolean b_isFlow, final boolean b_singleMatch)
  throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
    return compiler.compileFile(fc_construct, as_path, fc_entry, aFile, fc_callback, output, b_isFlow, b_singleMatch);
  }

  /**
   * Static bridge to the private archiveFiles; b_isFlow and b_singleMatch are accepted but not
   * passed on.
   */
  public static void runArchiveFiles(final FileSystemCompiler compiler, final Construct fc_construct, final String as_path, final EntryProperties ap_group, final List aa_contents, final int ai_depth, final ConstructCallback fc_callback, final ProgressHandler output, final boolean b_isFlow, final boolean b_singleMatch)
  throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError, XPath.ExInvalid, IOException {
    compiler.archiveFiles(fc_construct, as_path, ap_group, aa_contents, ai_depth, fc_callback, output);
  }

  public static void fireTransferred(final FileSystemCompiler compiler, final long a_count) {
    if (compiler.listeners != null) {
      for (int i = 0; i < compiler.listeners.size(); i++) {
        compiler.listeners.get(i);
      }
    }
  }

  public static void fireEntry(final FileSystemCompiler compiler, final Construct fc_construct, final String as_path, final long a_size) {
    compiler.notifyEntry(fc_construct, as_path, a_size);
  }

  public static ProgressOutputStream progressStream(final FileSystemCompiler compiler, final OutputStream stream, final ProgressHandler output) {
    // Wraps the stream so bytes written are reported through a FileProgressListener bound to this
    // compiler and handler.
    return new ProgressOutputStream(new FileProgressListener(compiler, output), stream, -1L, false);
  }

  public static void countProcessed(final FileSystemCompiler compiler) {
    compiler.countProcessed();
  }

  public static void fireEnd(final FileSystemCompiler compiler, final Construct fc_construct, final String as_path, final long a_size) {
    compiler.notifyEnd(fc_construct, as_path, a_size);
  }

  public static void fireBefore(final FileSystemCompiler compiler, final Construct fc_construct, final String as_path, final long a_size) {
    compiler.notifyBefore(fc_construct, as_path, a_size);
  }

  // parent directory of the given path relative to the base path, or null if there is none below it
  public static String parentRelativePath(final FileSystemCompiler compiler, final String as_fullPath) {
    if (compiler.basePath == null) {
      return as_fullPath;
    }
    if (as_fullPath.length() <= compiler.basePath.length()) {
      return null;
    }
    
    final int index = as_fullPath.lastIndexOf("/");
    if (index == -1) {
      return null;
    }
    
    final String s_parent = as_fullPath.substring(0, index);
    if (s_parent.equals(compiler.basePath)) {
      return null;
    }
    
    return s_parent.substring(compiler.basePath.length() + 1);
  }

  /**
   * Static bridge to the private writeEntry.
   */
  public static void runWriteEntry(final FileSystemCompiler compiler, final Construct fc_construct, final ProgressHandler output, final ArchiveWriter writer, final String as_path, final File aFile, final String as_prefix)
  throws ExInvalidType, FileSystemCompiler.ExTerminated, IOException {
    compiler.writeEntry(fc_construct, output, writer, as_path, aFile, as_prefix);
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is erased at runtime, so the cast never fails and checked exceptions escape undeclared.
    // The method never returns, and callers write "throw sneakyThrow(x)" so the compiler sees the
    // branch end.
    throw (T) thrown;
  }
}
