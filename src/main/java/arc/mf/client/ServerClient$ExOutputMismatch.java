package arc.mf.client;

public class ServerClient$ExOutputMismatch extends java.lang.Exception
{

/**
 * This message always states zero as the expected count.
 */
public ServerClient$ExOutputMismatch(String s, int i, int j)
{
super((new StringBuilder()).append("Service ").append(s).append(" returned ").append(String.valueOf(i)).append(" output(s) when expected ").append("0").toString());
}

/**
 * Expects i to j outputs and got k. When i equals j a single count is shown, e.g. "returned 3
 * output(s) when expected 1".
 */
public ServerClient$ExOutputMismatch(String s, int i, int j, int k)
{
super(describe(s, i, j, k));
}

private static String describe(String s, int i, int j, int k)
{
return (new StringBuilder()).append("Service ").append(s).append(" returned ").append(String.valueOf(k)).append(" output(s) when expected ").append(i != j ? (String.valueOf(i) + " to " + String.valueOf(j)) : String.valueOf(i)).toString();
}
}
