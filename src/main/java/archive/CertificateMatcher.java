/*
 * Contract for deciding whether a stored certificate object matches a candidate one.
 */
package archive;

public abstract interface CertificateMatcher {
    public abstract boolean matches(Object stored, Object candidate);
}
