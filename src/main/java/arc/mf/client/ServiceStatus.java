/*
 * Reads a service status XML element into public fields. The constructor reads the type, start
 * time, state, execution time and failed count but keeps only the total, processed and completed
 * counts, the evaluated count and the activity text.
 */
package arc.mf.client;

import archive.XmlElement;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class ServiceStatus {

  /** The state of a service's execution. */
  public static enum State {
    PENDING, EXECUTING, COMPLETE, ABORT_PENDING, ABORTED, FAILED, SUSPENDED
  }

  public ServiceStatus(XmlElement xmlelement) throws ExSyntaxError, XPath.ExInvalid {
    evaluated = -1L;
    xmlelement.getString("@type");
    xmlelement.getDate("start-time");
    String stateName = xmlelement.getString("state");
    State state;
    if (stateName.equals("pending"))
      state = State.PENDING;
    else if (stateName.equals("executing"))
      state = State.EXECUTING;
    else if (stateName.equals("complete"))
      state = State.COMPLETE;
    else if (stateName.equals("abort-pending"))
      state = State.ABORT_PENDING;
    else if (stateName.equals("aborted"))
      state = State.ABORTED;
    else if (stateName.equals("suspended"))
      state = State.SUSPENDED;
    xmlelement.getDouble("exec-time", 0.0D);
    // Each count is -1 when its element is absent.
    total = xmlelement.getLong("total", -1L);
    processed = xmlelement.getLong("processed", -1L);
    completed = xmlelement.getLong("completed", -1L);
    // The evaluated count comes from the attribute on total only when completed is absent;
    // otherwise it stays at -1.
    if (completed == -1L)
      evaluated = xmlelement.getLong("total/@evaluated", -1L);
    xmlelement.getLong("failed", 0L);
    activity = xmlelement.getString("activity");
  }

  public long total;
  public long processed;
  public long completed;
  public long evaluated;
  public String activity;
}
