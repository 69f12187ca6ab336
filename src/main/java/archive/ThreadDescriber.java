/*
 * Formats a thread's id, quoted name, alive flag and priority, plus the quoted group name when the
 * thread has a group, into one bracketed string; a null thread yields a fixed message.
 */
package archive;

public final class ThreadDescriber
{

    private static String unused = null;


    public static String describe(
        final Thread th )
    {
        if( th == null ) return "Unknown - thread (null thread supplied)";
        final ThreadGroup threadGroup = th.getThreadGroup();
        String str = "Thread[";
        str+= "id=";
        str+= th.getId();
        str+= ", name=\"";
        str+= th.getName();
        str+= "\", alive=";
        str+= th.isAlive();
        str+= ", priority=";
        str+= th.getPriority();
        if( threadGroup != null )
        {
            str+= ", group=\"";
            str+= th.getThreadGroup().getName();
            str+= "\"";
        }
        str+= "]";
        return str;
    }
}
