/*
 * Abstract identity that holds a login session set from XML content, with a nested enum naming the
 * three identity kinds. Type.parse maps a label back to its constant without regard to case.
 * toString builds a new message document each call and renders its root, so its text never depends
 * on any field of the instance.
 */
package arc.identity;

import archive.LoginSession;
import archive.MessageBuilder;
import archive.StringUtils;
import archive.XmlEmitter;

public abstract class LoginIdentity {

    public abstract void setSession(XmlEmitter content);
    
    public abstract LoginSession getSession();
    
    @Override
    public String toString() {
        MessageBuilder commandBox = new MessageBuilder();
        return commandBox.docMaker.getRoot().build().toString();
    }

    public enum Type {

        CERTIFICATE("certificate"),
        CREDENTIAL("credential"),
        TOKEN("token");

        private String label;

        Type(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }

        /**
         * Compares the input with each label in declaration order without regard to case, so
         * "Token" or "TOKEN" both give TOKEN. A null or unknown string ends in a plain Throwable
         * thrown through rethrow, which the caller need not declare or catch.
         */
        public static Type parse(String s) {
            if (StringUtils.equalsIgnoreCaseNullSafe(CERTIFICATE.toString(), s)) {
                return CERTIFICATE;
            }
            if (StringUtils.equalsIgnoreCaseNullSafe(CREDENTIAL.toString(), s)) {
                return CREDENTIAL;
            }
            if (StringUtils.equalsIgnoreCaseNullSafe(TOKEN.toString(), s)) {
                return TOKEN;
            }
            throw rethrow(new Throwable("Invalid identity type: '" + s + "'"));
        }

        // Throws a checked throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
