package archive;

import arc.shell.test.TestCmd;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of one top-level test run, nested tests included.
 */
public final class TestRun {

	/**
	 * One cycle of one test.
	 */
	public static final class Result {
		public final TestCmd.Outcome outcome;
		public final int iteration;
		public final ElapsedTime duration;
		public final String source;
		public final String qualifiedName;
		public final String reason;

		Result(TestCmd.Outcome outcome, int iteration, ElapsedTime duration, String source, String qualifiedName, String reason) {
			this.outcome = outcome;
			this.iteration = iteration;
			this.duration = duration;
			this.source = source;
			this.qualifiedName = qualifiedName;
			this.reason = reason;
		}
	}

	public final int cycles;
	public final List<Result> results = new ArrayList<>();

	public TestRun(int cycles) {
		this.cycles = cycles;
	}

	public void addResult(TestCmd.Outcome outcome, int iteration, ElapsedTime duration, String source, String qualifiedName, String reason) {
		results.add(new Result(outcome, iteration, duration, source, qualifiedName, reason));
	}

	public int count(TestCmd.Outcome outcome) {
		int n = 0;
		for (Result r : results) {
			if (r.outcome == outcome) {
				n++;
			}
		}
		return n;
	}

	public boolean passed() {
		return count(TestCmd.Outcome.PASS) == results.size();
	}

	/**
	 * A summary line with the counts, one line per failure, and the overall outcome.
	 */
	public void printSummary(PrintStream out, String testName) {
		out.println("Test summary: " + testName + ", cycles: " + cycles + ", results: " + results.size() + ", passed: "
				+ count(TestCmd.Outcome.PASS) + ", failed: " + (results.size() - count(TestCmd.Outcome.PASS)));
		for (Result r : results) {
			if (r.outcome != TestCmd.Outcome.PASS) {
				out.println("  " + r.outcome + " [" + r.iteration + "] " + r.qualifiedName + (r.reason == null ? "" : ": " + r.reason));
			}
		}
		out.println("Test " + testName + ": " + (passed() ? TestCmd.Outcome.PASS : TestCmd.Outcome.FAIL));
	}
}
