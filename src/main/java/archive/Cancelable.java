/*
 * Single query asking whether an operation has been cancelled.
 */
package archive;

public interface Cancelable
{

    public boolean isCancelled();

}
