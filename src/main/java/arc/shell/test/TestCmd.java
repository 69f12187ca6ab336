/*
 * Implements the shell 'test' command: it parses a test name, options, a script and an optional
 * finally script, then runs the script for a number of cycles and records a pass or fail for each
 * cycle. Nested tests share per-thread state. A stack of names yields dotted qualified names, and
 * a stack of output records holds the current level's record when recording. The TestRun created
 * by the outermost test collects every result, and a stop-on-fail flag is saved and restored
 * around each level. Only the outermost test prints the summary, saves a TestReport, prints
 * regressions and optionally mails the results. Failures travel upward as TestFailure throwables
 * whose message comes from formatResult.
 */
package arc.shell.test;

import archive.Clock;
import archive.ElapsedTime;
import archive.ElapsedTimer;
import archive.ContentEntry;
import archive.CaptureStream;
import archive.OutputRecord;
import archive.ParsedConfig;
import archive.RegressionConfig;
import archive.ScriptContext;
import archive.SeparatedListType;
import archive.Command;
import archive.TestMailer;
import archive.TestReport;
import archive.TestRun;
import arc.config.SimpleConfigParser;
import arc.mail.MailAccount;
import arc.shell.Shell;
import arc.utils.DateTime;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Shell command that executes a (possibly nested) test case.
 */
public final class TestCmd implements Command {

  /**
   * Indicates whether or not a test will stop at the first failure or continue to the end,
   * recording either a pass/fail for each cycle.
   */
  private static ThreadLocal<Boolean> stopOnFail = new ThreadLocal<Boolean>();

  /**
   * Set the stopOnFail flag, return the current (prior) value
   */
  private static boolean setStopOnFail(boolean flag) {
    // Returns the prior value so runTests can restore it in its outer finally, keeping a nested
    // test's -onfail choice from leaking into the remaining cycles of its parent.
    boolean current = isStopOnFail();
    stopOnFail.set(flag);
    return current;
  }

  /**
   * With nothing set on this thread the flag reads false. execute takes this value as its default,
   * so a nested test without -onfail inherits the enclosing test's setting.
   */
  private static boolean isStopOnFail() {
    Boolean flag = stopOnFail.get();
    if (flag == null) return false;
    return flag;
  }

  /**
   * Record the nested names of all tests
   */
  private static ThreadLocal<Stack<String>> nameStack = new ThreadLocal<Stack<String>>();

  /**
   * Record the output files from each nested test, which are used
   * to render the output for each level of test including nested levels.
   */
  private static ThreadLocal<Stack<OutputRecord>> recordStack = new ThreadLocal<Stack<OutputRecord>>();

  /**
   * Record the output structures from each nested test, which are used
   * to render the overall test results
   */
  private static ThreadLocal<TestRun> currentRun = new ThreadLocal<TestRun>();

  /**
   * Builds one result line from the timestamp, cycle and outcome, then the source and test name,
   * duration and reason, each joined by ", ". For PASS, iteration 2, source "a.tcl", name
   * "outer.inner" and no duration or reason it gives "<timestamp>, [2] Test PASS, source: a.tcl,
   * test: outer.inner".
   */
  public static String formatResult(Outcome outcome, int iteration, ElapsedTime duration, String source, String qualifiedName, String reason) {
    String sd = DateTime.timestamp(true);
    sd += ", ";
    sd += "[" + iteration + "] Test " + outcome;

    String s = "";
    if (source != null || qualifiedName != null) {
      if (source != null) {
        s += "source: " + source;
      }
      if (qualifiedName != null) {
        if (source != null) {
          s += ", ";
        }
        s += "test: " + qualifiedName;
      }
    }

    // s starts as an empty string and is never null, so this separator is always added; with both
    // source and name null the line carries ", " followed by nothing there.
    if (s != null) {
      sd += ", " + s;
    }

    if (duration != null) {
      sd += ", " + "duration: " + duration.totalSeconds();
    }

    if (reason != null) {
      sd += ", " + reason;
    }

    return sd;
  }

  /**
   * Writes only into the innermost output record, that of the cycle now running. It is a no-op
   * when no record stack exists on this thread, which is the case when -record was not given.
   */
  private static void recordOutcome(Outcome outcome, int iteration, ElapsedTime duration, String source, String qualifiedName, String reason) {
    Stack<OutputRecord> rs = recordStack.get();
    if (rs == null) return;
    if (rs.isEmpty()) return;

    OutputRecord r = rs.peek();

    // The counts kept here are the per-file pass and fail totals listed in the mailed report.
    switch (outcome) {
      case PASS:
        r.passCount++;
        break;
      case FAIL:
        r.failCount++;
        break;

      default:
        break;
    }

    r.out.println(formatResult(outcome, iteration, duration, source, qualifiedName, reason));
  }

  /**
   * Must pair with the push made in runTests, which happens only when recording. Dropping the
   * thread-local once it is empty lets the next outermost test start with a fresh stack.
   */
  private static void popRecord() {
    Stack<OutputRecord> rs = recordStack.get();
    if (rs == null) return;

    /* Whenever we traverse the nest depth, remove the record */
    rs.pop();
    if (rs.isEmpty()) {
      recordStack.remove();
    }
  }

  /**
   * Counts the names currently pushed: 1 inside a cycle of an outermost test, 2 inside a test
   * nested one level down. runTests uses this to decide whether a continued failure must still
   * propagate.
   */
  public static int getTestDepth() {
    Stack<String> s = nameStack.get();
    if (s == null) return 0;
    return s.size();
  }

  /**
   * Stack iterates from bottom to top, so names join outermost first. The stack [suite, login]
   * gives "suite.login". With no stack on this thread the result is "undefined".
   */
  private static String getQualifiedName() {
    Stack<String> s = nameStack.get();
    if (s == null) return "undefined";
    String qn = null;
    for (String n : s) {
      if (qn == null) qn = n;
      else qn += "." + n;
    }
    return qn;
  }

  /**
   * Pops the name pushed at the start of each cycle and removes the thread-local when the
   * outermost name goes, so the depth returns to 0.
   */
  private static void popTestName() {
    Stack<String> s = nameStack.get();
    if (s == null) return;
    s.pop();
    if (s.isEmpty()) {
      nameStack.remove();
    }
  }

  @Override
  public final void printUsage(PrintStream out) {
    out.println("Execute a test case. Test cases may be nested. Will implicitly PASS unless 'fail' command is called.");
    out.println();
    out.println("Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
    out.println();
    out.println("Every test has a name, and nested tests will be recorded using names qualified by the parent test(s) names.");
    out.println("For clarity and traceability, test names should be unique for any given test level.");
    out.println();
    out.println("Once a test calls 'fail' no further part of that test case will execute.");
    out.println();
    out.println("Options:");
    out.println();
    out.println("   -cycles          The number of times to run the test block. Defaults to 1.");
    out.println();
    out.println("   -mail            Configuration file is specified, then results will be e-mailed to the designated recipients.");
    out.println();
    out.println("   -onfail          Determines what happens when a test fails. If 'stop', then abort further test execution, and if 'continue'");
    out.println("                    then go the next test. Defaults to 'stop'");
    out.println();
    out.println("   -record          Directory is specified, test results are recorded for regression analysis.");
    out.println();
    out.println("   -ra-average-max  The maximum number of previous execution times to average for regression comparison. Defaults to 10.");
    out.println();
    out.println("   -ra-min-delta    The miminum differnce in execution time to trigger regression reporting (smaller numbers are");
    out.println("                    considered inaccurate. Defaults to 0.01 seconds");
    out.println();
    out.println("   -ra-min-ratio    The miminum ratio in execution time to trigger regression reporting. Defaults to 0.1 (10%)");
    out.println();
    out.println("If provided, the finally block will be called if the test passes or fails. This is a good place to put cleanup");
    out.println("code.");
    out.println();
    out.println("If the -mail configuration file is specified, then results will be e-mailed to the designated recipients.");
    out.println();
    out.println("The mail configuration file has the following format:");
    out.println();
    out.println("   Lines started with # are comments");
    out.println();
    out.println("   A set of key/value pairs, one per line, of the form: key=value");
    out.println();
    out.println("   The following mail configuration (keys) are supported:");
    out.println();
    out.println("     mail.to         - A set of mail recipients, separated by semi-colons");
    out.println("     mail.from       - The return/sender address");
    out.println();
    out.println("     mail.smtp.host  - The IP/host name of a mail server");
    out.println("     mail.smtp.port  - The port number for the mail server");
    out.println("     mail.smtp.ssl   - If true, then use SSL. Defaults to false");
    out.println("     mail.smtp.tls   - If true, then use TLS. Defaults to false");
    out.println();
    out.println("     mail.user       - The user to connect, if any, to the (secure) mail server");
    out.println("     mail.password   - Password, if any, for the specified user");
    out.println();
  }

  @Override
  @SneakyThrows
  public final String execute(Shell shell, String cmd, String[] args, PrintStream out) {

    if (args == null || args.length < 2) {
      throw new Exception("Invalid number of arguments. Expected 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
    }

    // At least two arguments are required, so args[0] is always present as the test name.
    int nextArg = 0;
    String testName = args[nextArg++];

    int cycles = 1;
    boolean stopOnFail = isStopOnFail();
    File recordDir = null;
    RegressionConfig regConfig = null;
    TestMailer mailer = null;

    // Option parsing stops at the first argument not starting with "-"; that argument is taken as
    // the script.
    while ((nextArg < args.length) && args[nextArg].startsWith("-")) {
      String option = args[nextArg++];
      if (option.length() == 1) {
        throw new RuntimeException(String.format("'-' must be followed by the option name for command '%s'.", cmd));
      }

      int pos = option.indexOf('=');
      // An option needs an '=' with at least one character after it. "-cycles=3" passes (pos 7,
      // length 9), while "-cycles=" (pos 7, length 8) or "-cycles" without '=' fall to the
      // missing-value error.
      if (pos >= 0 && pos <= option.length() - 2) {
        String optName = option.substring(1, pos);
        String optValue = option.substring(pos+1);
        // The names cycles, onfail, record and mail match ignoring case, while the three ra-
        // options must be lower case.
        if (optName.equalsIgnoreCase("cycles")) {
          try {
            cycles = Integer.parseInt(optValue);
          } catch (Throwable e) {
            throw new Exception("Invalid value for cycles: " + optValue + "': Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?" + "'");
          }
        } else if (optName.equalsIgnoreCase("onfail")) {
          if (optValue.equalsIgnoreCase("stop")) {
            stopOnFail = true;
          } else if (optValue.equalsIgnoreCase("continue")) {
            stopOnFail = false;
          } else {
            throw new Exception("Invalid option '" + optName + "': Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?" + "'");
          }
        } else if (optName.equalsIgnoreCase("record")) {
          // The directory need not exist yet; only an existing regular file is rejected.
          File testDir = new File(optValue);
          if (testDir.exists() && testDir.isFile()) {
            throw new Exception("Test -record must specify a directory, not a file");
          }
          recordDir = testDir;
          // This always creates a fresh RegressionConfig, so any -ra- values given before -record
          // are discarded; they take effect only when they follow it.
          regConfig = new RegressionConfig();
        } else if (optName.equals("ra-min-ratio")) {
          // The config is created on demand, so the ra- thresholds reach printRegressions even
          // when -record is absent.
          if (regConfig == null) {
            regConfig = new RegressionConfig();
          }
          try {
            regConfig.minRatio = Double.parseDouble(optValue);
          } catch (Throwable t) {
            throw new Exception("-ra-min-ratio must be a real number, found: " + optValue);
          }
        } else if (optName.equals("ra-min-delta")) {
          if (regConfig == null) {
            regConfig = new RegressionConfig();
          }
          try {
            regConfig.minDelta = Double.parseDouble(optValue);
          } catch (Throwable t) {
            throw new Exception("-ra-min-delta must be a real number, found: " + optValue);
          }
        } else if (optName.equals("ra-average-max")) {
          if (regConfig == null) {
            regConfig = new RegressionConfig();
          }
          try {
            regConfig.averageMax = Integer.parseInt(optValue);
          } catch (Throwable t) {
            throw new Exception("-ra-average-max must be a number, found: " + optValue);
          }
        } else if (optName.equalsIgnoreCase("mail")) {
          File cfg = new File(optValue);
          if (!cfg.exists()) {
            throw new Exception("Test -mail must specify a mail configuration file: file not found: " + cfg);
          }
          // The mail keys are declared with their types and requirements before parsing, so parse
          // can check the file against them.
          mailer = new TestMailer();

          SimpleConfigParser parser = new SimpleConfigParser();
          parser.addKey("mail.to", new SeparatedListType(";", SimpleConfigParser.STRING), SimpleConfigParser.Requirement.MANDATORY);
          parser.addKey("mail.from", SimpleConfigParser.Requirement.MANDATORY);

          parser.addKey("mail.smtp.host", SimpleConfigParser.Requirement.MANDATORY);
          parser.addKey("mail.smtp.port", SimpleConfigParser.INTEGER, SimpleConfigParser.Requirement.MANDATORY);
          parser.addKey("mail.smtp.ssl", SimpleConfigParser.BOOLEAN);
          parser.addKey("mail.smtp.tls", SimpleConfigParser.BOOLEAN);

          parser.addKey("mail.user");
          parser.addKey("mail.password");

          ParsedConfig config = parser.parse(cfg);

          List<String> to = (List<String>) config.values.get("mail.to");
          String from = config.getString("mail.from");

          String host = config.getString("mail.smtp.host");
          Object portValue = config.values.get("mail.smtp.port");
          // The port is read through Number and narrowed to an int; a missing value stays null.
          Integer port = portValue == null ? null : ((Number) portValue).intValue();
          boolean sslFlag = config.getBoolean("mail.smtp.ssl", false);
          boolean tlsFlag = config.getBoolean("mail.smtp.tls", false);
          String user = config.getString("mail.user");
          String password = config.getString("mail.password");

          mailer.to = to;
          mailer.from = from;
          MailAccount ma = mailer.accountHolder.account;
          ma.host = host;
          ma.port = port;
          ma.sslEnabled = sslFlag;
          ma.tlsEnabled = tlsFlag;
          ma.user = user;
          ma.password = password;

        } else {
          throw new Exception("Invalid option '" + optName + "': Usage: 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?" + "'");
        }
      } else {
        throw new Exception("Missing value for option: expected -opt=value: " + option);
      }
    }

    // The first argument after the options is the test body.
    String script = args[nextArg++];

    String finallyScript = null;

    // Anything after the script must be exactly the word finally followed by one final argument,
    // the finally script.
    if (nextArg < args.length) {
      if (!args[nextArg++].equals("finally")) {
        throw new Exception("Invalid number of arguments. Expected 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
      }
      if (nextArg != args.length - 1) {
        throw new Exception("Invalid number of arguments. Expected 'test name ?-cycles=nb? ?-onfail=stop|continue? ?-record=directoryName? ?-mail=mailConfigFile? ?-ra-min-ratio=nb? ?-ra-min-delta=nb? ?-ra-average-max=nb? { script } ?finally { script }?'");
      }
      finallyScript = args[nextArg];
    }

    // The test source is the current script's path, or null when no script context is current,
    // which makes formatResult omit it.
    String testFile = null;
    ScriptContext sc = ScriptContext.current();
    if (sc != null) {
      testFile = sc.getScriptPath();
    }

    // The null return means the command produces no result value for the shell.
    runTests(shell, out, testName, testFile, script, finallyScript, cycles, stopOnFail, recordDir, regConfig, mailer);
    return null;
  }

  private static void runTests(Shell shell, PrintStream out, String testName, String testFile, String script, String finallyScript, int cycles, boolean stopOnFail,
      File recordDir, RegressionConfig regConfig, TestMailer mailer) throws TestFailure, IOException {

    // Saved here and restored in the outermost finally, even when a failure propagates.
    boolean osf = setStopOnFail(stopOnFail);
    try {
      Date testTime = Clock.currentDate();

      boolean topLevel = false;
      // The first test on this thread finds no run, becomes the top level and owns the TestRun.
      // Nested tests reuse it, so all results land in one run. The records list also exists only
      // at top level.
      TestRun run = currentRun.get();

      List<OutputRecord> records = null;
      if (run == null) {
        topLevel = true;
        run = new TestRun(cycles);
        currentRun.set(run);
        records = new ArrayList<OutputRecord>();
      }

      try {
        // Each cycle pushes the name and pops it in the finally below. Cycle i of a test "inner"
        // nested in "outer" therefore sees the qualified name "outer.inner".
        for (int i = 0; i < cycles; i++) {
          String name = testName;
          Stack<String> s = nameStack.get();
          if (s == null) {
            s = new Stack<String>();
            nameStack.set(s);
          }
          s.push(name);
          // When recording, each cycle gets its own OutputRecord keyed by directory, start time,
          // 1-based iteration and qualified name. It is pushed so that recordOutcome writes into
          // it.
          if (recordDir != null) {
            String qualifiedName = getQualifiedName();
            int iteration = i + 1;
            Stack<OutputRecord> rs = recordStack.get();
            if (rs == null) {
              rs = new Stack<OutputRecord>();
              recordStack.set(rs);
            }
            OutputRecord r = new OutputRecord(recordDir, testTime, iteration, qualifiedName);
            rs.add(r);
            // Only the outermost test keeps this list, so the mail lists its records; the contains
            // check keeps an equal record from being listed twice.
            if (records != null) {
              if (!records.contains(r)) {
                records.add(r);
              }
            }
          }
          try {
            ElapsedTimer timer = new ElapsedTimer();
            timer.startTime = Clock.currentTime();
            try {
              // A normal return means the cycle passed. The result is written to the output
              // record, added to the run and printed.
              evalTest(shell, script);
              ElapsedTime duration = timer.elapsed();
              recordOutcome(Outcome.PASS, i+1, duration, testFile, getQualifiedName(), null);
              run.addResult(Outcome.PASS, i+1, duration, testFile, getQualifiedName(), null);
              out.println(formatResult(Outcome.PASS, i+1, duration, testFile, getQualifiedName(), null));
            } catch (TestFailure t) {
              ElapsedTime duration = timer.elapsed();
              recordOutcome(Outcome.FAIL, i+1, duration, testFile, getQualifiedName(), t.reason);
              run.addResult(Outcome.FAIL, i+1, duration, testFile, getQualifiedName(), t.reason);
              t.iteration = i+1;
              t.testFile = testFile;
              t.qualifiedName = getQualifiedName();
              t.duration = duration;
              if (isStopOnFail()) {
                throw t;
              } else {
                /* print test failure, but continue processing */
                out.println(t.getMessage());
                if (getTestDepth() > 1) {
                  /* nested test, need to propagate to top level */
                  throw t;
                }
              }
            } catch (Throwable t) {
              ElapsedTime duration = timer.elapsed();
              String reason = ContentEntry.exceptionToString(t);
              recordOutcome(Outcome.FAIL, i+1, duration, testFile, getQualifiedName(), reason);
              run.addResult(Outcome.FAIL, i+1, duration, testFile, getQualifiedName(), reason);
              throw new TestFailure(reason);
            } finally {
              // This pops only when a record was pushed for this cycle, and runs before the name
              // is popped.
              if (recordDir != null) {
                popRecord();
              }
            }
          } finally {
            // The finally script runs after every cycle, pass or fail. Its errors are discarded so
            // they cannot replace a failure already propagating.
            popTestName();
            if (finallyScript != null) {
              try {
                shell.evalTcl(finallyScript);
              } catch (Throwable t) {
                /* ignore finally errors */
              }
            }
          }
        }
      } finally {
        // Only the outermost test reaches this wrap-up, and it runs even when a failure is
        // propagating. The run is removed first so a later test on this thread starts a new one.
        if (topLevel) {
          currentRun.remove();

          out.println();
          run.printSummary(out, testName);

          TestReport rep = new TestReport(recordDir, testName);
          rep.addRun(run, testTime);
          rep.save();

          out.println();
          out.println();

          rep.printRegressions(out, regConfig);

          if (mailer != null) {
            /* write test results and record files to mail */
            CaptureStream cs = new CaptureStream();
            PrintStream cout = new PrintStream(cs);
            cout.println("<pre>");
            cout.println("Test results for test: " + testName);
            cout.println();
            cout.println("Test file: " + testFile);
            cout.println();
            run.printSummary(cout, testName);
            cout.println();
            cout.println();
            rep.printRegressions(cout, regConfig);
            cout.println();
            cout.println();

            cout.println("Output File(s):");
            cout.println("==============");
            cout.println();
            for (OutputRecord r : records) {
              cout.println("  " + r.file + " [pass: " + r.passCount + ", fail: " + r.failCount + "]");
            }

            cout.println("</pre>");
            // The mail subject carries the overall outcome taken from the whole run, not from the
            // last cycle.
            Outcome outcome = run.passed() ? Outcome.PASS : Outcome.FAIL;
            mailer.send(outcome, "Test " + testName + ": " + outcome, cs.getText());
          }
        }
      }
    } finally {
      setStopOnFail(osf);
    }
  }

  /**
   * Runs a test script. A 'fail' in it comes out as the TestFailure it threw.
   */
  private static void evalTest(Shell shell, String script) throws TestFailure {
    // Any TestFailure thrown by a 'fail' inside the script passes through unchanged to the
    // handlers in runTests.
    shell.evalTcl(script);
  }

  /**
   * The outcome of one test cycle.
   */
  public enum Outcome {
    PASS, FAIL
  }

  /**
   * This extends Throwable rather than Exception, so handlers written for Exception do not catch
   * it; runTests catches it by name. Its context fields stay at their defaults until runTests
   * fills them in.
   */
  public static class TestFailure extends Throwable {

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

    public TestFailure(String reason) {
      this.reason = reason;
    }

    @Override
    public String getMessage() {
      // The message uses the same layout as a result line, with the reason prefixed by "reason: ".
      // A reason of null prints as "reason: null".
      return TestCmd.formatResult(Outcome.FAIL, iteration, duration, testFile, qualifiedName, "reason: " + reason);
    }
  }
}
