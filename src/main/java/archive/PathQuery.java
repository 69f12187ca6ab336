/*
 * Single evaluate call mapping a target object to a result; may throw path-syntax errors.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public interface PathQuery
{

    Object evaluate( Object target ) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid;

}
