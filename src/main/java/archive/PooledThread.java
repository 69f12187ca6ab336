/*
 * Thread whose run body is its own WorkerRunnable; it adds itself to a shared static list when
 * constructed and removes itself when run ends, even on an exception. busy is volatile because the
 * worker sets it while other threads may read it, and ThreadPool clears attributes whenever it
 * reuses the thread.
 */
package archive;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PooledThread
    extends
    Thread
{

    private static List allThreads = new LinkedList();

    Map attributes = new HashMap();

    WorkerRunnable worker = null;

    volatile boolean busy;


    public PooledThread()
    {
        worker = new WorkerRunnable( this );
        busy = false;
        synchronized( allThreads )
        {
            allThreads.add( this );
        }
    }


    @Override
    public final void run()
    {
        try
        {
            worker.run();
        }
        finally
        {
            synchronized( allThreads )
            {
                allThreads.remove( this );
            }
        }
    }


    public final synchronized void addListener(
        ThreadListener listener )
    {
    }


    @Override
    public final String toString()
    {
        return ThreadDescriber.describe( this );
    }


    // no message is attached to pooled threads
    static Message currentMessage()
    {
        return null;
    }

}
