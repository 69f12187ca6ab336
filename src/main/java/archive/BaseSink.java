package archive;

/**
 * An output sink that takes a service's output attachments as DIME attachments over the reply
 * stream instead of having them written to it.
 */
public interface BaseSink extends Exporter {
}
