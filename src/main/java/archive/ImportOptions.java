/*
 * Holds the public, mutable settings that the import code reads directly. The constructor sets the
 * defaults, and the helper methods derive answers from them.
 */
package archive;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Options controlling an import.
 */
public final class ImportOptions {
    public boolean keepNames;
    public String nameOverride;
    public String source;
    /**
     * Parent index; -1 means none is set, which hasIndex tests.
     */
    public long offset;
    public String defaultName;
    public String target;
    public boolean dryRun;
    public String comment;
    public String group;
    public String label;
    public String charset;
    public XmlElement rootElement;
    public XmlElement statusElement;
    public boolean statusFlag;
    public boolean overwrite;
    public boolean verifyChecksum;
    public boolean appendMode;
    public Map attributes;
    public boolean preserveTimes;
    public boolean failFast;
    public boolean quiet;
    public boolean showProgress;
    /**
     * Sent as the server task name by TaskProgressReporter.onFile; null means no server task is
     * begun.
     */
    public String mode;
    public boolean sizeTracking;
    public boolean includeHidden;
    public boolean recurseDirs;
    public String outputName;
    public List metadataList;
    public Collection entries;
    /**
     * Number of completed files that TaskProgressReporter collects before each
     * server.task.named.complete call; the default is 100.
     */
    public int batchSize;
    /**
     * When set, onFile sums file sizes first, and byte increments are reported to the server task
     * as bytes units of work.
     */
    public boolean flagN;
    public long limit;
    /**
     * Sent as remove-after when the server task begins.
     */
    public long removeAfter;
    private boolean strictMode;
    /**
     * When no parent collection id (offset) is given, create the parent collection first.
     */
    public boolean createIfMissing;
    /**
     * When set, a failure while copying a file's content fails the import even without failFast.
     */
    public boolean skipErrors;

    /**
     * offset and limit start at -1 to mean unset. overwrite, verifyChecksum, preserveTimes,
     * failFast, quiet, showProgress and includeHidden start true.
     */
    public ImportOptions() {
        includeHidden = true;
        limit = -1L;
        keepNames = false;
        nameOverride = null;
        source = null;
        offset = -1L;
        defaultName = null;
        target = null;
        dryRun = false;
        comment = null;
        group = null;
        label = null;
        charset = null;
        rootElement = null;
        statusElement = null;
        statusFlag = false;
        overwrite = true;
        verifyChecksum = true;
        appendMode = false;
        attributes = null;
        strictMode = false;
        metadataList = null;
        preserveTimes = true;
        failFast = true;
        quiet = true;
        showProgress = true;
        mode = "import";
        sizeTracking = false;
        batchSize = 100;
        removeAfter = 0L;
        flagN = false;
    }

    public final boolean hasIndex() {
        if (offset == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Depends only on nameOverride, not on offset.
     */
    public final boolean hasParent() {
        if (nameOverride == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * nameOverride takes precedence; otherwise defaultName is returned, which may be null.
     */
    public final String displayName() {
        if (nameOverride == null) {
            return defaultName;
        } else {
            return nameOverride;
        }
    }

    public final void setStatus(XmlElement doc, boolean statusText) {
        statusElement = doc;
        statusFlag = statusText;
    }

    /**
     * Returns null when no attribute map is set. Values are cast to String, so a non-String value
     * throws ClassCastException.
     */
    public final String getAttribute(String key) {
        if (attributes == null) {
            return null;
        } else {
            return (String) attributes.get(key);
        }
    }
}
