/*
 * Measures write throughput by running `threads` WriteWorkers at once. threads-1 of them run on
 * new threads with cloned connections, and one runs on the calling thread with the caller's
 * session. Each worker creates assetsPerThread assets of bytesPerAsset bytes. When resolve
 * returns, workers holds all workers, with the parent last. printResults reports the slowest
 * worker's time, with totals computed from the configuration. joinAll is also used by
 * ReadBenchmark.
 */
package archive;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class WriteBenchmark implements Resolver{

	/**
	 * Package-private so that WriteWorker can read this setting and the ones below when it builds
	 * each request.
	 */
	int assetsPerThread;
	
	String store;
	
	String storePolicy;
	
	private int threads;
	
	String namespace;
	
	long bytesPerAsset;
	
	boolean genChecksum;
	
	/**
	 * Null until a worker is added; it holds the spawned workers during the run, then the parent
	 * is appended in the finally block.
	 */
	private List workers;
	
	//constructor
	public WriteBenchmark(String namespace, String store, String storePolicy, int assetsPerThread, long bytesPerAsset, boolean genChecksum, int threads){
		//initialize fields
		this.namespace = namespace;
		this.store = store;
		this.storePolicy = storePolicy;
		this.assetsPerThread = assetsPerThread;
		this.bytesPerAsset = bytesPerAsset;
		this.genChecksum = genChecksum;
		this.threads = threads;
	}
	
	private Void runBenchmark(final AbstractServerConnection session)
		throws IOException
	{
		final WriteWorker parentWorker = new WriteWorker(this, session);
		final List threadList = new ArrayList();
		
		try{
			long start = Clock.now();
			
			// start one minus the threads (with cloned connections) since one thread will be started with the passed in session
			for(int i = 0; i < threads-1; i++){
				final AbstractServerConnection cloneSession = session.cloneConnection(true);
				WriteWorker worker = new WriteWorker(this, cloneSession);
				
				// A worker is recorded before its thread starts, so its cloned session is closed
				// even if a later step throws.
				this.workers = ListUtil.add(this.workers, worker);
				
				Thread t = new Thread(worker, "asset-io-perf");
				t.start();
				threadList.add(t);
			}
			
			// use parent to write assets
			parentWorker.writeAssets();
			
			//wait for all worker threads to finish
			if(this.workers != null){
				Iterator i = this.workers.iterator();
				while(i.hasNext()){
					WriteWorker currentWorker = (WriteWorker)i.next();
					// Rethrows the first worker failure it meets, which stops waiting on the rest;
					// the finally block still joins every thread.
					currentWorker.awaitDone(); //wait for thread to finish
				}
			}
			
			long end = Clock.now();

		}finally{
			// Joins every thread before closing sessions, whether or not an exception is leaving
			// the try.
			joinAll(threadList);
			if(this.workers != null){
				Iterator i = this.workers.iterator();
				while(i.hasNext()){
					WriteWorker currentWorker = (WriteWorker)i.next();
					// Only cloned connections are closed here; the parent, which uses the caller's
					// session, is appended after this loop.
					currentWorker.session.close();
				}
			}
			
			// add the parent worker to the worker list
			this.workers = ListUtil.add(this.workers, parentWorker);
		}
		
		return null;
	}
	
	/**
	 * Keeps joining each thread until it is no longer alive, even across interrupts. It then
	 * restores the interrupt flag, so the caller still sees the interrupt.
	 */
	static void joinAll(List threadList){
		boolean interrupted = false;
		Iterator i = threadList.iterator();
		while(i.hasNext()){
			Thread t = (Thread)i.next();
			while(t.isAlive()){
				try{
					t.join();
				}catch(InterruptedException e){
					interrupted = true;
				}
			}
		}
		if(interrupted){
			Thread.currentThread().interrupt();
		}
	}
	
	//print out the benchmark results
	public final void printResults(PrintStream stream)
	{
		// Relies on resolve having run, since workers is filled in its finally block.
		Iterator i = this.workers.iterator();
        
        long maxElapsedMs = 0;
        while(i.hasNext()){
        	WriteWorker worker = (WriteWorker)i.next();
        	//if greater than the current longest time, replace it
        	if(worker.elapsedMs > maxElapsedMs){
        		maxElapsedMs = worker.elapsedMs;
        	}
        }
        
        double elapsedSecs = maxElapsedMs / 1000.0;
        
        stream.println();
        
        stream.println("Write Results:");
        stream.println("==============");
        
        stream.println();
        stream.println(new StringBuilder("Number of threads:  ").append(this.threads).toString());
        
        stream.println();
        stream.println(new StringBuilder("Number of assets:   ").append(this.assetsPerThread).append(" (per thread)").toString());
        stream.println(new StringBuilder("Bytes per asset:    ").append(this.bytesPerAsset).append(" [").append(ByteSizes.formatSize(this.bytesPerAsset)).append("] (per thread)").toString());
        stream.println(new StringBuilder("Generate check sum: ").append(this.genChecksum).toString());
        
        stream.println();
        
        int totalAssets = this.threads * this.assetsPerThread;

        // The totals come from the configuration, not from server replies. For example, 4 threads
        // × 10 assets = 40 assets; at 1048576 bytes each that is 41943040 bytes. The int count is
        // widened to long for the multiplication.
        long totalBytes = totalAssets * this.bytesPerAsset;
        stream.println(new StringBuilder("Total bytes:        ").append(totalBytes).append(" [").append(ByteSizes.formatSize(totalBytes)).append("]").toString());
        
        stream.println();
        
        stream.println(new StringBuilder("Total Time (ms):    ").append(maxElapsedMs).toString());
        stream.println(new StringBuilder("Total Time (secs):  ").append(elapsedSecs).toString());
        
        stream.println();
        
        // The slowest worker's time is spread over all assets; for example, 4000 ms over 40 assets
        // gives 100 ms per asset.
        double avgMs = maxElapsedMs / (double)totalAssets;
        double avgSecs = avgMs / 1000.0;
        
        stream.println(new StringBuilder("Avg. Time (ms):     ").append(avgMs).toString());
        stream.println(new StringBuilder("Avg. Time (secs):   ").append(avgSecs).toString());
        
        stream.println();
        
        // The rate is one asset's size divided by the average seconds per asset.
        stream.println(new StringBuilder("I/O rate:           ").append(ByteSizes.ratio(this.bytesPerAsset, avgSecs)).append(" ").append(ByteSizes.formatRate(this.bytesPerAsset, avgSecs)).toString());
        
        stream.println();
	}

	@Override
	public final Object resolve(AbstractServerConnection session) throws IOException {
		return runBenchmark(session);
	}

}
