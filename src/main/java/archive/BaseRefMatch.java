package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * A node which, when not enabled, continues matching in the hierarchy of the current entry.
 *
 */
public abstract class BaseRefMatch extends TypeDescriptor
{

	/**
	 * Creates a node descriptor with the given namespace.
	 * @param namespace - namespace for the type
	 */
	public BaseRefMatch(String namespace)
	{
		super(namespace);
	}

	/* ########################################## Controller ########################################## */

	/** {@inheritDoc}
	 */
	@Override
	public final boolean match(ObjectRefCompiler compiler, ReadableSource results, RefVisitor parent, boolean lookInHierarchy, boolean portalAccess) throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		// when enabled create new state
		Entry src = results.current();
		// An enabled node dispatches with fresh state and always reports a match. A disabled node
		// continues only through a hierarchical entry.
		if (this.isEnabled())
		{	compiler.dispatchNode(this, src, parent, new ObjectRefState(), lookInHierarchy, portalAccess);
			return true;
		}

		// look in hierarchy
		if (!src.hierarchical)
		{	return false;
		}

		// The results cursor is replaced by one built from the current entry. The outcome then
		// follows compiler.process, unlike the base match, which always returns true.
		results = new CandidateCursor(src);
		if (!compiler.process(results, parent, lookInHierarchy, portalAccess))
		{	return false;
		}

		return true;
	}

}
