package arc.mf.client;

/**
 * Carries the number of attempts left as a field, so callers need not parse the message.
 */
public class ServerClient$ExAuthenticationFailureAttemptsRemain extends Exception
{

public int attemptsRemaining;

public ServerClient$ExAuthenticationFailureAttemptsRemain(int i)
{
super((new StringBuilder()).append("Authentication failure - ").append(i).append(" attempts remaining.").toString());
attemptsRemaining = 0;
attemptsRemaining = i;
}
}
