package archive;

import arc.identity.LoginIdentity;

/**
 * A list item that is also a login identity: its value, as its source supplies it, is what goes
 * to the server inside {@code <login-identity>}.
 */
abstract class ValueItem extends LoginIdentity
{
    ValueItem()
    {
    }

    abstract ValueSource valueSource();

    @Override
    public void setSession(XmlEmitter content)
    {
        String value = valueSource().value();
        if (value != null)
            content.addText(value, false);
    }

    @Override
    public LoginSession getSession()
    {
        return new LoginSession(valueSource().value());
    }

    @Override
    public String toString()
    {
        return String.valueOf(valueSource().value());
    }
}
