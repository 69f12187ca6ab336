/*
 * Creates assetsPerThread assets one at a time through asset.create, each with generated inline
 * content of bytesPerAsset bytes. The store and store policy are sent only when set, and
 * gen-csum=false is sent only when checksums are turned off. It times the whole loop and publishes
 * the result under its lock, so awaitDone can block until the result is set or rethrow the failure
 * that run caught.
 */
package archive;

import java.io.IOException;

//individual worker thread for creating assets
final class WriteWorker implements Runnable{
	private Throwable failure;
	AbstractServerConnection session;
	
	private WriteBenchmark benchmark;
	
	/**
	 * Null until setResult; awaitDone loops while it is null.
	 */
	Long elapsedMs;
	
	public WriteWorker(WriteBenchmark parent, AbstractServerConnection session)
	{
		this.benchmark = parent;
		this.session = session;
	}
	
	public final synchronized void awaitDone()
	{
		try{
			if(failure != null){
				throw failure;
			}
			while(this.elapsedMs == null){
				try{
					// wait releases the lock, which lets setResult or setFailure run on the worker
					// thread and wake this one; interrupts are ignored and the loop checks again.
					this.wait();
				}catch(Throwable e){
					
				}
				if(failure != null){
					throw failure;
				}
			}
		}catch(Throwable e){
			throw rethrow(e);
		}
	}
	
	private synchronized void setFailure(Throwable failure){
		this.failure = failure;
		this.notifyAll();
	}
	
	private synchronized void setResult(long totalMs){
		this.elapsedMs = totalMs;
		this.notifyAll();
	}
	
	@Override
	public final void run() 
	{
	

		try{
			writeAssets();
		}catch(Throwable e){
			setFailure(e);
		}
	}
	
	public final void writeAssets() throws IOException
	{
		long start = Clock.now();
		
		for (int i = 0; i < this.benchmark.assetsPerThread; i++)
		{
	        XmlBuilder   args = new XmlBuilder();
	
	        args.add("namespace", new String[]{"create", "true"}, this.benchmark.namespace);
	        
	        if (this.benchmark.store != null)
	        	args.add("store", null, this.benchmark.store);
	        
	
	        if (this.benchmark.storePolicy != null)
	            args.add("store-policy", null, this.benchmark.storePolicy);
	        
	
	        // Checksums are generated unless the request says otherwise, so the flag is sent only
	        // to turn them off.
	        if(!this.benchmark.genChecksum){
	        	args.addValue("gen-csum", false);
	        }
	        
	        // A new argument document and new content are built for every asset, and each call
	        // completes before the next starts.
	        this.session.invokeOnTargetWithAttachment(null, "asset.create", args.document(), new InlineAttachment(this.benchmark.bytesPerAsset), null);
		}
		
		long end = Clock.now();
		// time in ms for upload
		setResult(end - start);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
