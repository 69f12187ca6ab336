/*
 * Holds one ConnectionListener per thread; replace installs a new one and returns the previous so
 * callers can restore it, and clear removes the entry.
 */
package archive;

public final class ThreadContext
{

    private static ThreadLocal current = new ThreadLocal();


    public static ConnectionListener replace(
        final ConnectionListener listener )
    {
        final ConnectionListener old = (ConnectionListener) current.get();
        current.set( listener );
        return old;
    }


    public static ConnectionListener getCurrent()
    {
        return (ConnectionListener) current.get();
    }


    public static void clear()
    {
        current.remove();
    }
}
