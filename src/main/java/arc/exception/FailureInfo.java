package arc.exception;

/**
 * A failure described for the user: a one-line summary, an optional longer description (may be
 * HTML, shown as a tooltip) and a severity. Only FATAL failures print a stack trace.
 */
public class FailureInfo {

    public enum Severity {
        FATAL, ERROR
    }

    public final String summary;
    public final String description;
    public final Severity severity;

    public FailureInfo(String summary) {
        this(summary, null, Severity.ERROR);
    }

    public FailureInfo(String summary, String description) {
        this(summary, description, Severity.ERROR);
    }

    public FailureInfo(String summary, String description, Severity severity) {
        this.summary = summary;
        this.description = description;
        this.severity = severity;
    }

    @Override
    public String toString() {
        return summary;
    }
}
