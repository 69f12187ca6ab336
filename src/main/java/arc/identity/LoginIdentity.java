package arc.identity;

import archive.LoginSession;
import archive.MessageBuilder;
import archive.XmlEmitter;

/**
 * Subclasses hold a login session, set from emitted XML and read back as a LoginSession.
 */
public abstract class LoginIdentity {

    public abstract void setSession(XmlEmitter content);
    
    public abstract LoginSession getSession();
    
    @Override
    public String toString() {
        MessageBuilder commandBox = new MessageBuilder();
        return commandBox.content.build().toString();
    }
    
}
