package archive;

// Notifies the runner when a scenario thread finishes (serial mode)
final class ThreadFinishListener implements ScenarioListener {

	private ScenarioRunner runner;
	
	
	ThreadFinishListener(ScenarioRunner runner) {
		this.runner = runner;
	}

	/**
	 * Takes the runner's lock on the finishing scenario thread.
	 */
	public final void onFinished(ScenarioThread scenario) {
		this.runner.onThreadDone(scenario);
	}
}
