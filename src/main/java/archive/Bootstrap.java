/*
 * Loading this class runs its static block, which constructs one unused instance.
 */
package archive;

public final class Bootstrap {
    static {
        new Bootstrap();
    }
}
