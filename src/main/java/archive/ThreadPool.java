/*
 * Static pool that hands tasks to PooledThreads, reusing idle ones before starting new ones.
 * execute acquires a thread and offers the task to its worker; a worker that has already timed out
 * refuses, and execute keeps acquiring until one accepts. After each task, workers push their
 * thread back onto the idle deque through release, and they call remove once their idle wait runs
 * out.
 */
package archive;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class ThreadPool
{

    private static ConcurrentLinkedDeque idle = new ConcurrentLinkedDeque();

    private static List all = new ArrayList();

    private static int total = 0;

    private static boolean unused = false;

    /**
     * Idle wait in milliseconds before a worker gives up, as read by WorkerRunnable.poll.
     */
    private static long timeout = 60000;


    public synchronized static long getTimeout()
    {
        return ThreadPool.timeout;
    }


    private synchronized static PooledThread acquire()
    {
        PooledThread thread = (PooledThread) idle.poll();
        if( thread == null )
        {
            thread = new PooledThread();
            thread.start();
            all.add( thread );
            total++;
        }
        else
        {
            thread.attributes.clear();
        }
        thread.setName( "Unnamed" );
        return thread;
    }


    public static PooledThread execute(
        final Runnable proc )
    {
        PooledThread thread = acquire();
        thread.setPriority( 5 );
        // an expired worker refuses the task, so try with another thread
        while( !thread.worker.offer( proc ) )
        {
            thread = acquire();
            thread.setPriority( 5 );
        }
        return thread;
    }


    protected synchronized static void release(
        final PooledThread th )
    {
        th.setName( "Pooled" );
        idle.push( th );
    }


    protected synchronized static void remove(
        final PooledThread th )
    {

        all.remove( th );
        total--;
    }
}
