/*
 * Keeps one ServiceStatusListener per thread; set, get and clear affect only the calling thread,
 * and get returns null when unset.
 */
package archive;

public final class ShellContextHolder {
    private static ThreadLocal current = new ThreadLocal();
    public static void setCurrent(ServiceStatusListener status) {
        current.set(status);
    }
    public static ServiceStatusListener getCurrent() {
        return (ServiceStatusListener)current.get();
    }   
    public static void clearCurrent() {
        current.remove();
    }
}
