package archive;

/**
 * When a test's duration counts as a regression: it must exceed the average of at most averageMax
 * earlier runs by more than minRatio of that average and by more than minDelta seconds.
 */
public final class RegressionConfig {
	public double minRatio = 0.1;
	public double minDelta = 0.01;
	public int averageMax = 10;
}
