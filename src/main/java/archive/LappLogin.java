package archive;

/**
 * Adds a signed lapp element to service requests.
 */
public class LappLogin {

    /**
     * The login secret to use to sign the login.
     */
    public String secret;

    /**
     * Append login element to the service request.
     *
     * @param session the request to append the element to
     */
    public void sendLogin(XmlBuilder session) {

        String first = MacAddressFinder.firstAddress();
        long seed = Clock.now();
        // The key digests hardware address, seed and secret in that order. The seed and hid are
        // sent alongside it, so the same string can be rebuilt.
        String token = first + String.valueOf(seed) + secret;

        token = Utils.digest(token);

        session.add("lapp", new String[]{"hid", first, "seed", String.valueOf(seed), "key", token}, secret);
    }

    public LappLogin(String secret) {
        this.secret = secret;
    }
}
