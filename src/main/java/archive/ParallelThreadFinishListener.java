package archive;

// Notifies the runner when a scenario thread finishes (parallel mode)
final class ParallelThreadFinishListener implements ScenarioListener {

	private ScenarioRunner runner;
	
	ParallelThreadFinishListener(ScenarioRunner runner) {
		this.runner = runner;
	}

	/**
	 * Same forwarding as ThreadFinishListener; used for threads started in parallel mode.
	 */
	public final void onFinished(ScenarioThread scenario) {
		this.runner.onThreadDone(scenario);
	}
}
