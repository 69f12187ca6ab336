/*
 * Maps the ordinal of each listed Vfs.Show constant to a fixed case number from 1 to 5; any other
 * constant keeps 0.
 */
package archive;

import arc.mf.aterm.Vfs;

/**
 * Maps {@link Vfs.Show} constants to switch case indexes.
 */
public final class VfsShowSwitchMap {
    static final int[] CASE_OF = new int[Vfs.Show.values().length];

    static {
        // Each assignment is guarded on its own, so a constant missing at run time leaves only its
        // own slot at 0.
        try {
            CASE_OF[Vfs.Show.NAMESPACES_AND_ASSETS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_OF[Vfs.Show.ROOT_COLLECTIONS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_OF[Vfs.Show.NAMESPACES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_OF[Vfs.Show.COLLECTIONS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_OF[Vfs.Show.ASSETS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
