/*
 * Registers the five archive types with ArchiveRegistry once; later calls return at once because
 * the synchronized method checks a static flag.
 */
package archive;

import arc.archive.ArchiveRegistry;

public final class ArchiveInitializer
{
    public static synchronized void registerArchives()
    {
        if (initialized) {
            return;
        }

        ArchiveRegistry.register(new AarArchiveType());
        ArchiveRegistry.register(new ZipArchiveType());
        ArchiveRegistry.register(new JarArchiveType());
        ArchiveRegistry.register(new TarArchiveType());
        ArchiveRegistry.register(new TarGzArchiveType());
        // Set last, so if any registration throws, a later call runs all the registrations again.
        initialized = true;
    }

    private static boolean initialized = false;
}
