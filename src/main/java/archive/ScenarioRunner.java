package archive;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Runs every scenario repeatCount times, either serially (mode 1) or all together (mode 2). Each
 * scenario gets retries threads, and each thread gets its own logged-on shell.
 */
public final class ScenarioRunner implements Runnable {

	public ServerClient server = null;
	public String connectHost;
	public String connectUser;
	public String connectPassword;
	public Vector scenarios;
	
	private int threadMultiplier = 1;
	private int repeatCount = 1;
	private long startDelayMillis = 0L;
	private long pauseMillis = 0L; // pause between scenario iterations
	private int mode = 1; // 1 = serial, 2 = parallel

	private int threadCount;
	private int pendingThreads;
	private Vector finishedThreads;

	public ScenarioRunner() {
		this.finishedThreads = new Vector();
		this.scenarios = new Vector();
	}


	public final void run() {

		// Check that server is set (we can only check non-null)
		if(this.server==null) {
			System.out.println("Server not set.");
			// Ends the whole process rather than throwing.
			System.exit(1);
		}

		// Optional delay
		if(this.startDelayMillis>0) {
			try { Thread.sleep(this.startDelayMillis); } catch(Throwable t) {}
		}

		// Run the scenarios repeatCount times
		for(int i=0; i<this.repeatCount; i++) {
			switch(this.mode) {
			case 1:
				// Run the scenarios one after another, waiting for each one's threads
				for(int c=0; c<this.scenarios.size(); c++) {
					TransferConfig scenario = (TransferConfig)this.scenarios.get(c);
					// Set before any thread starts, so a thread that finishes quickly is still
					// counted down.
					this.threadCount += scenario.retries;
					this.pendingThreads = scenario.retries;
					for(int t=0; t<scenario.retries; t++) {
						try {
							// Start a new thread
							ScenarioThread thread = new ScenarioThread(createShell(scenario), scenario, t);
							thread.addListener(new ThreadFinishListener(this));
							Thread threadThread = new Thread(thread);
							threadThread.start();
						} catch(Throwable ex) {
							System.out.println("Scenario: thread [id=" + t + ", scenario=" + scenario.host + "]: error in cycle " + c + " of " + scenario.threads + ": aborting");
							ex.printStackTrace();
							// A thread that never started is counted down here.
							synchronized(this) { this.pendingThreads--; }
						}
					}
					// Blocks until this scenario's threads have all reported, so serial scenarios
					// never overlap.
					waitForThreads();
				}
				// finishedThreads is only appended to, so the summary covers every scenario and
				// repetition run so far.
				printSummary();
				break;
			case 2:
				runInParallel();
				break;
			}

			// Optional pause
			if(i<this.repeatCount && this.pauseMillis>0) {
				try { Thread.sleep(this.pauseMillis); } catch(Throwable t) {}
			}
		}
	}
	

	

	/**
	 * Creates an auxiliary connection to the server. It is used to execute the scenarios.
	 * @return  The connection.
	 */
	private Shell createShell(TransferConfig scenario) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {

		// Create the session
		ServerConnection session = (ServerConnection)this.server.getSession();

		
		// Logon
		session.logon(this.connectHost, this.connectUser, this.connectPassword);

		// Disable compression
		session.setCompressOutput(false);
		
		// Output goes to stdout only for verbose scenarios
		PrintStream out = (scenario.verbose ? System.out : new PrintStream(new NullOutputStream()));

		// Create the remote shell
		return new RemoteShell(session, out);
	}

	

	/**
	 * Starts every scenario's threads at once, then waits and prints one summary.
	 */
	private void runInParallel() {

		// Determine the number of threads
		this.threadCount = 0;
		for(int c=0; c<this.scenarios.size(); c++) {
			TransferConfig scenario = (TransferConfig)this.scenarios.get(c);
			this.threadCount += scenario.retries;
		}
		// Only the reported count is scaled; started threads stay the sum of retries. Retries 2
		// and 3 with multiplier 2 report 10 while 5 start.
		this.threadCount *= this.threadMultiplier;

		
		// Start scenarios in separate threads
		for(int c=0; c<this.scenarios.size(); c++) {
			TransferConfig scenario = (TransferConfig)this.scenarios.get(c);
			for(int i=0; i<scenario.retries; i++) {
				try {
					// Start a new thread
					ScenarioThread thread2 = new ScenarioThread(createShell(scenario), scenario, i);
					thread2.addListener(new ParallelThreadFinishListener(this));
					Thread threadThread = new Thread(thread2);
					threadThread.start();
				} catch(Throwable t) {
					System.out.println("Scenario: thread [" + i + ", scenario=" + scenario.host + "]: error in cycle " + c + " of " + scenario.threads + ": aborting");
					t.printStackTrace();
				}
			}
		}

		// Wait for threads to exit
		waitForThreads();

		// Print overall scenario statistics
		printSummary();
	}


	/**
	 * Loops on pendingThreads, so spurious wakeups and interrupts just wait again. The monitor is
	 * the runner, matching notify in onThreadDone.
	 */
	private synchronized void waitForThreads() {
		if(this.pendingThreads>0) {
			do {
				try {
					wait();
				} catch(InterruptedException t) {
				} catch(Exception t) {
				}
			} while(this.pendingThreads>0);
		}
	}

	/**
	 * Decrements the pending thread count, wakes the waiting runner and records the finished thread.
	 */
	synchronized void onThreadDone(ScenarioThread scenario) {
		// This holds the same lock as waitForThreads, so the waiter wakes only after this method
		// has printed and stored the thread.
		--this.pendingThreads;
		notify();

		// Print scenario statistics
		printStatistics(scenario);

		// Store the result
		this.finishedThreads.add(scenario);
	}

	
	/**
	 * Prints the statistics of the supplied scenario thread to the stdout.
	 */
	private synchronized void printStatistics(ScenarioThread scenario) {
		System.out.println("Scenario " + scenario.scenario.host + " [id=" + scenario.id + "] statistics:");
		System.out.println("   Number of cycles:    " + scenario.scenario.threads);
		System.out.println("   Total time:          " + scenario.getElapsedTime() + " sec(s)");
		// Both rates use double arithmetic. 10 cycles in 4.0 s give 0.4 s per cycle and 2.5 cycles
		// per second; zero elapsed time yields Infinity.
		System.out.println("   Avg. time per cycle: " + (scenario.getElapsedTime()/scenario.scenario.threads) + " sec(s)");
		System.out.println("   Cycles per second:   " + (scenario.scenario.threads/scenario.getElapsedTime()));
		System.out.println("   Max. cycle time:     " + scenario.getMaxCycleTime());
	}
	
	private synchronized void printSummary() {
		System.out.println();
		System.out.println("Summary:");
		System.out.println("   Total number of threads:         " + this.threadCount);
		System.out.println("   Total number of scenarios types: " + this.scenarios.size());
		System.out.println("   Total number of scenarios:       " + this.finishedThreads.size());
		// Determine number of cycles
		int totalCycleCount = 0;
		for(int i=0;i<this.finishedThreads.size(); i++) {
			ScenarioThread thread = (ScenarioThread)this.finishedThreads.get(i);
			totalCycleCount += thread.scenario.threads;
		}
		System.out.println("   " + "Total number of cycles:          " + totalCycleCount);

		// Determine the total time (the longest elapsed time of any scenario)
		double totalTime = 0.0;
		// Takes the longest elapsed time, not the sum, because threads may run concurrently.
		for(int i=0; i<this.finishedThreads.size(); i++) {
			ScenarioThread thread = (ScenarioThread)this.finishedThreads.get(i);
			if(thread.getElapsedTime()>totalTime)
				totalTime = thread.getElapsedTime();
		}
		System.out.println("   Total time:                      " + totalTime + " sec(s)");
		// For example, 40 cycles with a longest run of 8.0 s gives 5.0.
		System.out.println("   Cycles per second:               " + (totalCycleCount/totalTime) + " sec(s)");

		// Determine the max. cycle time
		double maxCycleTime = 0.0;
		for(int i=0; i<this.finishedThreads.size(); i++) {
			ScenarioThread thread = (ScenarioThread)this.finishedThreads.get(i);
			if(thread.getMaxCycleTime()>maxCycleTime)
				maxCycleTime = thread.getMaxCycleTime();
		}
		System.out.println("   Max. cycle time:                 " + maxCycleTime + " sec(s)");
	}
}
