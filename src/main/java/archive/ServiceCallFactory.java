package archive;

import java.util.List;

/**
 * Executes a service call with either a single input or a list of inputs.
 */
public interface ServiceCallFactory
{
    public abstract XmlElement execute(
        ServiceKey key, String service, String args, ServiceInput input, Exporter output,
        Settings bkg);

    /**
     * Same call as above, but taking a list of inputs instead of one.
     */
    public abstract XmlElement execute(
        ServiceKey key, String service, String args, List inputs, Exporter output,
        Settings bkg);
}
