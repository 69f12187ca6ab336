package archive;

import arc.shell.test.TestCmd;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The history of a test's runs, kept in "<test>.history" in the record directory as one line per
 * passed cycle: "<run time ms> <qualified name> <seconds>". Without a directory nothing is kept.
 */
public final class TestReport {
	private final File file;
	/** seconds per earlier run (oldest first) per qualified name */
	private final Map<String, List<Double>> history = new LinkedHashMap<>();
	/** mean seconds of this run per qualified name */
	private final Map<String, Double> current = new LinkedHashMap<>();
	private final List<String> lines = new ArrayList<>();

	public TestReport(File recordDir, String testName) throws IOException {
		this.file = recordDir == null ? null : new File(recordDir, testName + ".history");
		if (file != null && file.isFile()) {
			Map<String, Map<String, List<Double>>> runs = new LinkedHashMap<>();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(" ");
				if (f.length == 3) {
					Map<String, List<Double>> byRun = runs.get(f[1]);
					if (byRun == null) {
						byRun = new LinkedHashMap<>();
						runs.put(f[1], byRun);
					}
					listOf(byRun, f[0]).add(Double.parseDouble(f[2]));
				}
			}
			for (Map.Entry<String, Map<String, List<Double>>> e : runs.entrySet()) {
				List<Double> means = new ArrayList<>();
				for (List<Double> secs : e.getValue().values()) {
					means.add(mean(secs));
				}
				history.put(e.getKey(), means);
			}
		}
	}

	/** The list under the key, added empty when there is none. */
	private static List<Double> listOf(Map<String, List<Double>> map, String key) {
		List<Double> list = map.get(key);
		if (list == null) {
			list = new ArrayList<>();
			map.put(key, list);
		}
		return list;
	}

	private static double mean(List<Double> values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return values.isEmpty() ? 0 : sum / values.size();
	}

	/**
	 * Takes the durations of the run's passed cycles.
	 */
	public void addRun(TestRun run, Date time) {
		Map<String, List<Double>> secs = new LinkedHashMap<>();
		for (TestRun.Result r : run.results) {
			if (r.outcome == TestCmd.Outcome.PASS && r.duration != null) {
				listOf(secs, r.qualifiedName).add(r.duration.totalSeconds());
				lines.add(time.getTime() + " " + r.qualifiedName + " " + r.duration.totalSeconds());
			}
		}
		for (Map.Entry<String, List<Double>> e : secs.entrySet()) {
			current.put(e.getKey(), mean(e.getValue()));
		}
	}

	public void save() throws IOException {
		if (file == null || lines.isEmpty()) {
			return;
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Prints each test whose mean duration in this run exceeds the mean of its last earlier runs
	 * by more than the ratio and the delta of the configuration (the defaults when null).
	 */
	public void printRegressions(PrintStream out, RegressionConfig config) {
		if (file == null) {
			return;
		}
		if (config == null) {
			config = new RegressionConfig();
		}
		int found = 0;
		for (Map.Entry<String, Double> e : current.entrySet()) {
			List<Double> earlier = history.get(e.getKey());
			if (earlier == null || earlier.isEmpty()) {
				continue;
			}
			List<Double> last = earlier.subList(Math.max(0, earlier.size() - Math.max(1, config.averageMax)), earlier.size());
			double avg = mean(last);
			double now = e.getValue();
			if (now - avg > config.minDelta && now - avg > avg * config.minRatio) {
				out.println("Regression: " + e.getKey() + ": " + now + " s, average of last " + last.size() + " run(s): " + avg + " s");
				found++;
			}
		}
		out.println("Regressions: " + found);
	}
}
