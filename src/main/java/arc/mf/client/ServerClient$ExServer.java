package arc.mf.client;

import archive.TreeNode;
import archive.XmlElement;

import java.util.Collection;

/**
 * Server error exposed as a tree node. Name is the error code, children are the error values,
 * label is the detail, path is the message, and parent is the nested error.
 */
public class ServerClient$ExServer extends Exception implements TreeNode
{

@Override
public final String getName()
{
return errorCode;
}

@Override
public final Collection getChildren()
{
return errorValues;
}

@Override
public final String getLabel()
{
return detail;
}

@Override
public final String getPath()
{
return errorMessage;
}

/**
 * Matches the code or any error value, ignoring case. errorCode must not be null.
 */
public final boolean matchesCode(String s)
{
if(errorCode.equalsIgnoreCase(s))
return true;
if(errorValues != null)
{
for(java.util.Iterator iterator = errorValues.iterator(); iterator.hasNext();)
{
String s1 = (String)iterator.next();
if(s1.equalsIgnoreCase(s))
return true;
}

}
return false;
}

@Override
public final TreeNode getParent()
{
ServerClient$ExServer server = this;

return cause;
}

public String errorCode;
private Collection errorValues;
private String detail;
public String errorMessage;
private ServerClient$ExServer cause;

/**
 * Builds text such as "executing svc: [code]: message"; the code and message parts are left out
 * when null.
 */
private static String describe(String s, String s1, String s2)
{
String s3 = (new StringBuilder()).append("executing ").append(s).toString();
if(s1 != null)
s3 = (new StringBuilder()).append(s3).append(": [").append(s1).append("]").toString();
if(s2 != null)
s3 = (new StringBuilder()).append(s3).append(": ").append(s2).toString();
return s3;
}

public ServerClient$ExServer(String s, String s1, Collection collection, String s2, XmlElement xmlelement, String s3, ServerClient$ExServer exception)
{
super(describe(s, s1, s2));
errorCode = s1;
errorValues = collection;
detail = s3;
errorMessage = s2;
cause = exception;
}
}
