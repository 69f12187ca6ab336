package archive;

/**
 * Something that happened, handed to the listeners of the EventBus.
 */
public interface Event
{
}
