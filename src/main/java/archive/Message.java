package archive;

/**
 * A protocol handler for data arguments: it makes the input for a "PROTOCOL:..." input spec and
 * the output for an output spec (ServerClient.createInput/createOutput). The other places that
 * carry a Message only pass it on.
 */
public interface Message {

    public ServiceInput createInput();

    public Exporter createOutput();
}
