package arc.shell.test;

import archive.ElapsedTime;

/**
 * Extends Throwable rather than Exception, so handlers that catch only Exception let it pass.
 */
public class TestCmd$TestFailure extends Throwable {

  /**
   * Iteration number of the failing test
   */
  int iteration;

  /**
   * The source file of the failing test
   */
  String testFile;

  /**
   * The qualified nested name of the failing test
   */
  String qualifiedName;

  /**
   * The duration of the failing test
   */
  ElapsedTime duration;

  /**
   * The original cause of the test failure, if available
   */
  String reason;

  /**
   * The other fields are filled in by runTests after it catches the failure.
   */
  public TestCmd$TestFailure(String reason) {
    this.reason = reason;
  }

  @Override
  public String getMessage() {
    return TestCmd.formatResult(TestCmd$Outcome.FAIL, iteration, duration, testFile, qualifiedName, "reason: " + reason);
  }
}
