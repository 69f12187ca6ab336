/*
 * Holds transfer settings; the constructor sets the host to "none", one retry, one thread and
 * verbose off.
 */
package archive;

import java.io.File;

public final class
TransferConfig
{
    public
    TransferConfig()
    {
        host = "none";

        retries = 1;
        threads = 1;

        verbose = false;
    }

    public String host;
    public File logFile;

    public int retries;
    public int threads;

    public boolean verbose;

}
