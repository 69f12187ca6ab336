package archive;

/**
 * What a login identity logs on with: the identity value sent inside {@code <login-identity>}.
 */
public final class LoginSession {

    public final String value;

    public LoginSession(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
