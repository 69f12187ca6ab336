package archive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Process-wide dispatch of events to the listeners that subscribed.
 */
public final class EventBus
{
	private static final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

	private EventBus()
	{
	}

	public static void subscribe(Consumer<Event> listener)
	{
		listeners.add(listener);
	}

	public static void dispatch(Event event)
	{
		for (Consumer<Event> listener : listeners)
		{
			listener.accept(event);
		}
	}
}
