package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Visitor of matched nodes.
 *
 */
public interface RefVisitor
{

	/**
	 * Receives a matched node with its entry, its reference state and the writer for its content.
	 */
	public boolean visit(TypeDescriptor node, Entry a, ObjectRefState cs, FileWriter cw);

	/**
	 * Verifies the given path.
	 * @param path - the path to verify
	 * @return - true if valid
	 * @throws XPath.ExInvalid
	 * @throws ExSyntaxError
	 */
	public boolean visitPath(String path) throws ExSyntaxError, XPath.ExInvalid;

}
