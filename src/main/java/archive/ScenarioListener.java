/*
 * Callback that a ScenarioThread calls on each registered listener after its run ends.
 */
package archive;

public interface ScenarioListener {

	public void onFinished(ScenarioThread scenario);
}
