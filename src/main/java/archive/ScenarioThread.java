/*
 * Runs one scenario's script through a shell for scenario.threads cycles, times the whole run and
 * the slowest cycle, and then notifies its listeners. Each cycle evaluates the log file path
 * inside a fresh CycleContext and a pushed ScriptContext, and finally blocks release both. An
 * exception stops the remaining cycles, but endTime is still recorded and listeners are still
 * called.
 */
package archive;

import arc.shell.Shell;

import java.util.Vector;

public final class ScenarioThread implements Runnable {

	private Shell shell;
	TransferConfig scenario;
	private Vector listeners;
	int id;
	
	
	// Record the start and end time of this scenario
	private long startTime;
	private long endTime;
	private long maxCycleTime;


	public ScenarioThread(Shell shell, TransferConfig scenario, int id) {
		super();
		this.shell = shell;
		this.scenario = scenario;
		this.listeners = new Vector(1);
		this.id = id;
		this.maxCycleTime = 0L;
	}
	

	public final void addListener(ScenarioListener listener) {
		this.listeners.add(listener);
	}
	

	/**
	 * Divides the clock difference by 1000.0, so a difference of 2500 gives 2.5.
	 */
	public final double getElapsedTime() {
		return (this.endTime - this.startTime) / 1000.0;
	}
	public final double getMaxCycleTime() {
		return this.maxCycleTime / 1000.0;
	}
	
	
	

	public final void run() {
		startTime = Clock.now();
		boolean verbose = scenario.verbose;
		int cycle=1;
		try {
			// cycle is declared outside the loop so the catch block can report which cycle failed.
			for(; cycle<=scenario.threads; cycle++) {
				if(verbose)
					System.out.println("Scenario thread [id=" + id + ", name=" + scenario.host + "]: executing cycle " + cycle + " of " + scenario.threads);

				CycleContext context = new CycleContext(scenario.logFile);
				try {
					long start = Clock.now();
					// relative file: arguments are taken from the scenario file's directory
					ScriptContext.push(new ScriptContext(scenario.logFile.getAbsolutePath()));
					try {
						shell.evaluate(scenario.logFile.getAbsolutePath(), context, null);
					} finally {
						ScriptContext.pop();
					}
					long end = Clock.now();
					// Only cycles whose evaluation returns normally are measured.
					if((end-start)>this.maxCycleTime)
						this.maxCycleTime = end-start;
				} finally {
					context.close();
				}

				if(verbose)
					System.out.println("Scenario thread [id=" + id + ", name=" + scenario.host + "]: completed cycle " + cycle + " of " + scenario.threads);
			}
		} catch(Throwable t) {
			System.out.println("Scenario thread [id=" + id + ", name=" + scenario.host + "]: error in cycle " + cycle + " of " + scenario.threads + ": aborting");
			t.printStackTrace();
		}

		
		// Record end-time
		endTime = Clock.now();
		
		// Runs after endTime is set, so listeners see the final elapsed time.
		for(int i=0; i<listeners.size(); i++) {
			((ScenarioListener)listeners.get(i)).onFinished(this);
		}
	}
}
