/*
 * Measures read throughput for a namespace. It queries up to assetsPerThread*threads asset ids and
 * cuts them into contiguous slices, one per thread. The first slice is read on the calling thread
 * with the caller's session, and the others on new threads, each with a cloned connection. When
 * resolve returns, workers holds every worker, with the parent last. printResults then reports the
 * slowest worker's time and the summed bytes and asset counts. resolve must run before
 * printResults; if the query finds no ids, workers stays null and only a "no assets" line is
 * printed.
 */
package archive;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ReadBenchmark implements Resolver{
	private int assetsPerThread;
	
	private int threads;
	
	private String namespace;
        
	/**
	 * min(ids found, threads requested). It is set only when ids were found, so no slice is ever
	 * empty. For example, 3 ids with 4 requested threads gives 3 threads.
	 */
	private int usedThreads;
    
    /**
     * Holds the spawned workers while they run; the parent worker is appended in the finally
     * block. It stays null until then.
     */
    private List workers;
    
	public ReadBenchmark(String namespace, int assetsPerThread, int threads){
		//initialize fields
		this.namespace = namespace;
		this.assetsPerThread = assetsPerThread;
		this.threads = threads;
	}
	
	private Void runBenchmark(final AbstractServerConnection session)
	{
	    //query the assets in the provided namespace and pass to each thread
	    XmlBuilder xmlArgs = new XmlBuilder();
	    xmlArgs.add("where", null, new StringBuilder("namespace='").append(StringUtils.escapeSingleQuoted(namespace)).append("'").toString());
	    // Caps the query at the total the read may handle; for example, 10 per thread with 4
	    // threads asks for at most 40 ids.
	    xmlArgs.add("size", assetsPerThread * threads);
	    
	    //run the query
	    XmlElement queryResult = session.invokeServiceWithArgs("asset.query", xmlArgs.document());
	    
	    //just return if there are no assets to query
	    List assetIds = queryResult.values("id");
	    
	    int size = 0;
	    if((size = ListUtil.size(assetIds)) != 0){
	    	this.usedThreads = (size < this.threads) ? size : this.threads;
	    }else{
	    	return null;
	    }
	    
	    //divide the assets between threads for processing
	    //in the event that the total number isn't evenly divisible between all threads
	    //give the remainder to the first threads
	    int div = size / this.usedThreads;
	    // For example, 10 ids over 3 threads gives div=3 and leftover=1, so the slices hold 4, 3
	    // and 3 ids, covering [0,4), [4,7) and [7,10).
	    int leftover = size % this.usedThreads; // add to the first threads
	    
	    int start = 0;
	    final List splitAssetIds = new ArrayList(usedThreads);
	    for (int i = 0; i < this.usedThreads; i++){
	    	int currentDiv = div;
	    	if(leftover > 0){
	    		currentDiv++;
	    		leftover--;
	    	}
	    	
	    	// subList returns a view backed by assetIds, so the slices share that list rather than
	    	// copying it.
	    	splitAssetIds.add(assetIds.subList(start, start + currentDiv));
	    	start += currentDiv; //offset the start point with the number of assets
	    }
	    
	    // The parent worker reads slice 0 using the caller's session.
	    final ReadWorker parentWorker = new ReadWorker(this, session, (List) splitAssetIds.get(0));
	    final List threadList = new ArrayList();
		
	    try{
			long startMs = Clock.now();
			//start additional threads
	    	for(int i = 1; i < splitAssetIds.size(); i++){
	    		final AbstractServerConnection cloneSession = session.cloneConnection(true);
	    		ReadWorker worker = new ReadWorker(this, cloneSession, (List) splitAssetIds.get(i));
	    		
	    		// A worker is recorded before its thread starts, so the finally block closes its
	    		// cloned session even if a later step throws.
	    		this.workers = ListUtil.add(this.workers, worker);
	    		
	    		Thread t = new Thread(worker, "asset-io-perf");
                t.start();    		
                threadList.add(t);
	    	}
	    	
	    	//use parent thread to start work
	    	parentWorker.readAssets();
	    	
	    	//wait for all worker threads to finish
	    	if(this.workers != null){
	    		// awaitDone blocks until that worker finishes. It rethrows the first worker
	    		// failure it meets, which skips waiting on the rest; the finally block still joins
	    		// them.
	    		Iterator i = this.workers.iterator();
	    		while(i.hasNext()){
	            	ReadWorker currentWorker = (ReadWorker)i.next();
	            	currentWorker.awaitDone();
	    		}
	    	}
	    	
	    	long endMs = Clock.now();
	    	
	    }finally{
	    	// Every spawned thread is joined before any session is closed, including when an
	    	// exception is leaving the try.
	    	WriteBenchmark.joinAll(threadList);
	    	if(this.workers != null){
    			Iterator i = this.workers.iterator();
    			while(i.hasNext()){
    				ReadWorker currentWorker = (ReadWorker)i.next();
    				// At this point workers holds only the spawned workers, so only cloned
    				// connections are closed; the caller's session stays open. The parent is
    				// appended just after.
    				currentWorker.session.close();
    			}
	    	}

	    	// add the parent worker to the worker list
	    	this.workers = ListUtil.add(this.workers, parentWorker);
	    }
        return null;
	}
	
	public final void printResults(PrintStream stream)
	{
        long elapsedMs = 0;
        long totalBytes = 0;
        int totalAssets = 0;
        
        // No assets were found, so no worker ran.
        if (this.workers == null) {
            stream.println();
            stream.println("Read Results: no assets in namespace " + this.namespace);
            return;
        }

        Iterator i = this.workers.iterator();
        
        while(i.hasNext()){
        	// Workers ran concurrently, so the slowest worker's time is used as the total time,
        	// while bytes and asset counts are summed.
        	ReadWorker worker = (ReadWorker)i.next();
        	//if greater than the current longest time, replace it
        	if(worker.elapsedMs > elapsedMs){
        		elapsedMs = worker.elapsedMs;
        	}
        	
        	totalBytes += worker.totalBytes;
        	totalAssets += worker.assets.size();
        }
        
        double elapsedSecs = elapsedMs / 1000.0;
        
        stream.println();
        stream.println("Read Results:");
        stream.println("=============");
        stream.println();
        
        stream.println(new StringBuilder("Number of threads:  ").append(this.threads).append(" (requested)").toString());
        stream.println(new StringBuilder("Number of threads:  ").append(this.usedThreads).append(" (used)").toString());
        
        stream.println();
        
        // Prints the configured per-thread count, not the number of assets actually read.
        stream.println(new StringBuilder("Number of assets:   ").append(this.assetsPerThread).append(" (per thread)").toString());
        
        stream.println();
        
        stream.println(new StringBuilder("Total bytes:        ").append(totalBytes).append(" [").append(ByteSizes.formatSize(totalBytes)).append("]").toString());
        
        stream.println();
        
        stream.println(new StringBuilder("Total Time (ms):    ").append(elapsedMs).toString());
        stream.println(new StringBuilder("Total Time (secs):  ").append(elapsedSecs).toString());
        
        stream.println();
        
        // Average per asset is the slowest time divided by all assets; for example, 2000 ms over
        // 40 assets gives 50 ms.
        double avgMs = elapsedMs / (double)totalAssets;
        double avgSecs = avgMs / 1000.0;
        
        stream.println(new StringBuilder("Avg. Time (ms):     ").append(avgMs).toString());
        stream.println(new StringBuilder("Avg. Time (secs):   ").append(avgSecs).toString());
        
        stream.println();
        
        // The rate below is average bytes per asset divided by average seconds per asset.
        double totalBytesAvg = (totalBytes / (double)totalAssets);
        
        stream.println(new StringBuilder("I/O rate:           ").append(ByteSizes.ratio(totalBytesAvg, avgSecs)).append(" ").append(ByteSizes.formatRate(totalBytesAvg, avgSecs)).toString());
        
        stream.println();
	}

	@Override
	public final Object resolve(AbstractServerConnection session) {
		// runBenchmark always returns null; the results stay in workers for printResults.
		return runBenchmark(session);
	}

}
