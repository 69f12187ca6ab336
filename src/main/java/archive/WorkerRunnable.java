/*
 * Task loop for one PooledThread: offer stores a task and wakes the waiting thread, and run
 * repeatedly polls, runs the task with the owner marked busy, then returns the owner to the idle
 * pool. When poll waits past the pool timeout without a task, it marks the worker expired so later
 * offers fail, and run then removes the owner from the pool.
 */
package archive;

final class WorkerRunnable
    implements
    Runnable
{
    private Runnable task = null;

    private PooledThread owner;

    private boolean expired = false;


    public WorkerRunnable(
        final PooledThread th )
    {
        this.owner = th;
    }


    public final synchronized boolean offer(
        final Runnable newTask )
    {
        // Refusing once expired makes ThreadPool.execute try another thread instead of leaving the
        // task unrun.
        if( this.expired ) return false;
        this.task = newTask;
        notify();
        return true;
    }


    @Override
    public final void run()
    {
        for( Runnable task; ( task = poll( ThreadPool.getTimeout() ) ) != null; )
        {
            if( PooledThread.currentMessage() != null )
            {
                PooledThread.currentMessage();
            }
            this.owner.busy = true;
            try
            {
                task.run();
            }
            finally
            {
                this.owner.busy = false;
            }
            if( PooledThread.currentMessage() != null )
            {
                PooledThread.currentMessage();
            }
            ThreadPool.release( this.owner );
        }
        ThreadPool.remove( this.owner );
    }


    private synchronized Runnable poll(
        final long timeout )
    {
        long start = Clock.currentTimeMillis();
        while( this.task == null )
        {
            try
            {
                wait( timeout );
            }
            catch( Throwable ignored )
            {
            }
            if( this.expired ) return null;
            if( this.task != null ) break;
            // Total waiting since start decides expiry. For example, with a timeout of 60000 a
            // spurious wakeup at 20000 loops again, and the next wait ending near 80000 expires
            // the worker.
            if( (Clock.currentTimeMillis() - start) >= timeout )
            {
                this.expired = true;
                return null;
            }
        }
        Runnable task = this.task;
        // Clearing the slot lets the next offer store a fresh task.
        this.task = null;
        return task;
    }
}
