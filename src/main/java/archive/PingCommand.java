/*
 * Implements the ping command. It parses the options and up to two positional values, packs them
 * into a PingTester, runs it through the ResolverChain and prints the XML reply to the command's
 * output. Without arguments the size is zero, one thread is used, cluster is off and the send
 * buffer size stays -1. Any failure is rethrown unchanged through sneakyThrow.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Aterm command that sends a packet of data to the server to test network
 * bandwidth.
 * 
 */
public final class PingCommand implements Command {

    private final ResolverChain pingService;

    public PingCommand(ResolverChain pingService) {        
        this.pingService = pingService;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("ping: ");
        out.println("\tsynopsis:");
        out.println("\t\tSends a packet of data to the server. Used to test network bandwidth.");
        out.println("");
        out.println("\targuments:");
        out.println("\t\t-cluster    [optional] If -cluster option is specified, then ping to the cluster, otherwise ping the connected server only.");
        out.println("\t\t-sbs <size> [optional] If -sbs option is specified, then set the connections send-buffer-size to the specified number of KB.");
        out.println("\t\t<size>      [optional] Size of data packet to send (may be expressed as <size><unit>, where <unit> is one of [B,KB,MB,GB,TB,EB]. Defaults to zero.");
        out.println("\t\t<nbt>       [optional] The number of threads performing the ping. Each thread will send size/nbt bytes of data. Defaults to 1.");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            long size = 0;
            boolean cluster = false;
            int sbs = -1;
            int nbt = 1;
                    
            if (args != null) {
                // The limit counts every token, including the value after -sbs, so all documented
                // options together ("-cluster -sbs 64 1MB 4") fit within five arguments.
                if (args.length > 5) {
                    throw new Exception("unexpected arguments");
                }
                // k counts the positional tokens seen so far: the first is the size, the second
                // the thread count, and later ones are counted but ignored. Options may appear
                // anywhere, so "1MB -cluster 4" and "-cluster 1MB 4" give the same result.
                int k = 0;
                for (int i = 0; i < args.length; i++) {
                    String arg = args[i];
                    if (arg.equals("-cluster")) {
                        cluster = true;
                    } else if (arg.equals("-sbs")) {
                        // -sbs needs a following value; the loop index is moved past it so that
                        // the value is not read again as a positional token.
                        if (i + 1 >= args.length) {
                            throw new Exception("-sbs expects send buffer size in KB");
                        }
                        String sbsS = args[++i];
                        try {
                            // The value is given in KB and shifted left by 10 to get bytes, so
                            // "-sbs 64" gives 65536.
                            sbs = Integer.parseInt(sbsS) << 10;
                        } catch (Throwable t) {
                            throw new Exception("Invalid '-sbs' send buffer size, expected integer, found: " + sbsS);
                        }
                    } else {
                        switch (k) {
                        case 0:
                            try {
                                // Any parse failure is reported as an invalid size, and a negative
                                // result is rejected after parsing.
                                size = ByteSizes.parseSize(args[i]);
                            } catch (Throwable t) {
                                throw new Exception("Invalid 'size' value, expected integer, found: " + args[i]);
                            }
                            if (size < 0) {
                                throw new Exception("Invalid 'size' value. Must be >= 0, found: " + size);
                            }
                            break;
                        case 1:
                            try {
                                nbt = Integer.parseInt(args[i]);
                            } catch (Throwable t) {
                                throw new Exception("Invalid number of threads ('nbt'). Expected integer, found: " + args[i]);
                            }
                            // Zero or a negative thread count is rejected, so at least one thread
                            // always performs the ping.
                            if (nbt <= 0) {
                                throw new Exception("Invalid number of threads ('nbt'). Must be >= 1, found: " + nbt);
                            }
                            break;
                        default:
                            break;
                        }
                        k++;
                    }
                }
            }

            final PingTester tester = new PingTester(size, sbs, nbt, cluster);
            // The chain's result is cast to XmlElement, so it must be the reply document for the
            // printer below.
            final XmlElement r = (XmlElement) pingService.execute(tester);

            // Writing the xml response to output stream
            XmlPrinter printer = new XmlPrinter(out);
            printer.print(r);
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
