/*
 * Keeps one process-wide static int that increment and decrement change under the class lock.
 */
package archive;

import java.util.HashMap;

public final class ActiveCounter
{

    private static int count = 0;

    static
    {
        new HashMap();
    }


    public static synchronized void increment()
    {
        count++;
    }


    public static synchronized void decrement()
    {
        count--;
    }
}
