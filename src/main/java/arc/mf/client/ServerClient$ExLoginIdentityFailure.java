package arc.mf.client;

/**
 * The message is fixed and carries no details of the identity type.
 */
public class ServerClient$ExLoginIdentityFailure extends Exception
{

public ServerClient$ExLoginIdentityFailure()
{
super("Authentication Failure - Login Identity type not supported by the domain");
}
}
