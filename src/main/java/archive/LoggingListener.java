/*
 * Callback that LoggingConfig runs after saving changed logging settings; it may throw the
 * configuration and file exceptions listed.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.FileNotFoundException;

public interface LoggingListener
{
	public void changed() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException;
}
