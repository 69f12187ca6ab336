/*
 * Reads one slice of asset ids, one asset.get per id. The content is discarded through a
 * NullExporter, and the content size the server reports is summed. The total and the elapsed time
 * are published under the object's lock. awaitDone blocks until they are set, or rethrows a
 * failure that run captured.
 */
package archive;

import java.util.List;

final class ReadWorker implements Runnable{
	
	private Throwable failure;
	/**
	 * Both stay null until setResult; a non-null elapsedMs is what awaitDone treats as completion.
	 */
	Long elapsedMs, totalBytes;
	AbstractServerConnection session;
	List assets;
	
	public ReadWorker(ReadBenchmark parent, AbstractServerConnection session, List assets)
	{
		this.session = session;
		this.assets = assets;
	}
	
	public final synchronized void awaitDone()
	{
		try{
			if(failure != null){
				throw failure;
			}
			while(elapsedMs == null){
				try{
					// Interrupts are swallowed here and the loop checks again, so awaitDone
					// returns only on a result or a failure.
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
	
	private synchronized void setResult(long totalMs, long totalBytes){
		this.elapsedMs = totalMs;
		this.totalBytes = totalBytes;
		this.notifyAll();
	}
	
	@Override
	public final void run() {
		try{
			readAssets();
		}catch(Throwable e){
			setFailure(e);
		}
	}
	
    public final void readAssets()
	{
		long total = 0;
		long start = Clock.now();
		
		for(Object obj: assets){
			
			// The ids come from XmlElement.values as text.
			long id = Long.parseLong(obj.toString());
			
			XmlBuilder xmlArgs = new XmlBuilder();
			xmlArgs.add("id", id);
			
			XmlElement result = session.invokeWithAttachment("asset.get", xmlArgs.document(), null, new NullExporter());
			
			// Bytes are counted from the size reported in the response, not from bytes actually
			// received.
			long currentRead = result.longValue("asset/content/size");
			
			total += currentRead;
			
		}
		
		long end = Clock.now();
		
		setResult(end-start, total);
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
