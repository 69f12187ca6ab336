/*
 * Parses the asset-io-perf command line and runs the chosen benchmarks through the resolver chain.
 * It can first destroy the namespace's assets, then runs WriteBenchmark, ReadBenchmark, or both in
 * that order, and prints each one's results to the output stream. Both benchmarks receive the
 * namespace, the nb count and the nbt thread count. Only the write benchmark also receives the
 * store or store policy, the content size and the checksum setting. Checked exceptions escape
 * execute unwrapped through rethrow.
 */
package archive;

import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

/** This class implements the 'asset-io-perf' command.
 */
public final class AssetIoPerfCommand implements Command{

	private final ResolverChain chain;
	
	public AssetIoPerfCommand(ResolverChain chain)
	{
		this.chain = chain;
	}
	/**
	 * Builds a fresh definition on each call, so the usage text and the parser in execute always
	 * describe the same options.
	 */
	private static CommandLineArguments buildArgs(){
		
		CommandLineArguments i = new CommandLineArguments();
		
		i.description = "Performs I/O performance tests creating assets from this client to the server.";
		
        CommandLineArguments options = i;
        
        options.addFlag("reset", "Remove all existing assets from the namespace before creating new ones.");
        
        options.addOption("mode", new ChoiceOption(new String[]{"read", "write", "write+read"}), "The I/O mode to use. 'read' will read all the existing assets, 'write' will create new ones without reading, 'write+read' will create all then read all.", true);
        options.addOption("store", StringType.INSTANCE, "The data store to use. If not specified, default to the namespace store. Do not specify both 'store' and 'store-policy'.", false);
        options.addOption("store-policy", StringType.INSTANCE, "The data store policy to use. If not specified, default to the namespace store. Do not specify both 'store' and 'store-policy'.", false);
        options.addOption("nb", NumberDefaults.TYPE, "Number to create. defaults to 1.", false);
        options.addOption("nbt", BufferSizes.sizes, "Number of threads. Defaults to 1.", false);
        options.addOption("gen-csum", ChecksumDefaults.INSTANCE, "Generate checksums for the assets. Defaults to true.", false);
        options.addArgument("namespace", "The namespace in which to create the assets.");
        options.addArgument("size", "Size of asset content to create (may be expressed as <size><unit>, where <unit> is one of [B,KB,MB,GB,TB,EB]).");
        
        // Exactly two positional arguments are accepted: the namespace first, then the size.
        options.setArgumentCount(2, 2); // Fixed number
        
        return options;
	}
	
    @Override
    public final void printUsage(PrintStream stream)
    {
    	CommandLineArguments  usage = buildArgs();
        usage.printUsage("asset-io-perf", stream);
    }
    
	@Override
	public final String execute(Shell shell, String command, String[] args, PrintStream outStream) {
		
		try {
		CommandLineArguments arguments;
		
		//parse command line
        arguments = buildArgs();
        arguments.parse(args);
        
        //get the mode string
        String modeStr = arguments.getValue("mode", null);
        
        //get the store string
        String store = arguments.getValue("store", null);
        
        // Get the store policy
        String storePolicy = arguments.getValue("store-policy", null);
        
        //check if both a store and store policy was specified: if so just abort
        if(StringUtils.isNotEmpty(store) && StringUtils.isNotEmpty(storePolicy)){
        	// The store and store-policy options are mutually exclusive; an empty value counts as
        	// absent because the check is isNotEmpty.
        	throw new Exception("Specify one of 'store' or 'store-policy' but not both.");
        }
                
        //get number of assets to create
        int numAssets = arguments.getInteger("nb", Integer.valueOf(1));

        //get number of threads
        int numThreads = arguments.getInteger("nbt", Integer.valueOf(1));
        
        //will we generate the checksum
        String genChecksumStr = arguments.getString("gen-csum");
        // When gen-csum is omitted, checksums are generated.
        boolean genChecksum = genChecksumStr == null ? true : ChecksumDefaults.parseBoolean(genChecksumStr);
        
        //get the namespace
        String namespace = arguments.getArgument(0);
        
        //grab size
        String size = arguments.getArgument(1);
        // Turns a value such as "10MB" into a byte count, which becomes each written asset's
        // content length.
        long sizeLong = ByteSizes.parseSize(size);
        
        // Runs before either benchmark, so a write or read after --reset starts from an empty
        // namespace.
        if(arguments.hasFlag("reset"))
        {
        	//delete all the assets specified in the namespace
        	AssetDestroyAction assetDestroyAction = new AssetDestroyAction(namespace);
        	this.chain.execute(assetDestroyAction);
        }
        
        //see which mode was selected
        if(modeStr.equalsIgnoreCase("write") || modeStr.equalsIgnoreCase("write+read"))
        {
        	WriteBenchmark writeBenchmark = new WriteBenchmark(namespace, store, storePolicy, numAssets, sizeLong, genChecksum, numThreads);
        	this.chain.execute(writeBenchmark);
        	
        	writeBenchmark.printResults(outStream);
        }
        
        if(modeStr.equalsIgnoreCase("read") || modeStr.equalsIgnoreCase("write+read"))
        {
        	ReadBenchmark readBenchmark = new ReadBenchmark(namespace, numAssets, numThreads);
        	this.chain.execute(readBenchmark);
        	readBenchmark.printResults(outStream);
        }

		// Results go only to outStream; the shell receives no return value.
		return null;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The cast to T is erased at run time, so any Throwable, checked or not, propagates unchanged
	 * from execute without being wrapped. This method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
