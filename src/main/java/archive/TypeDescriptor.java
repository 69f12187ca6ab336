package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.export.matching.ObjectRefCompiler;
import arc.function.ExSyntaxError;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Descriptor of a node used to match object references.
 *
 */
public abstract class TypeDescriptor
{
	/** Depth level to match */
	public int        level;

	/** The namespace of the match */
	public String     name;

	/**
	 * Maximum number of occurrences.
	 */
	public int                  maxOccurs;

	/**
	 * Values of the node.
	 */
	public ItemList       values;

	/**
	 * Rules for the content of the objects.
	 */
	public Format          format;

	/**
	 * Rules for the size of the content.
	 */
	public IntRange             range;

	/**
	 * Type of the node.
	 */
	public ValueType      type;

	/**
	 * When options is null, isEnabledFlag and isForced both read false.
	 */
	public ToggleFlags options; // Node option
	/**
	 * Null means unset, which isSet reports and isEnabled maps to false. The constructor stores
	 * false, so isSet stays true until null is assigned.
	 */
	public Boolean enabled;
	private List pending;

	/** Export options of the node */
	public ExportOptions exportOptions;

	/**
	 * Creates a rule without any optional properties.
	 */
	public TypeDescriptor(String name)
	{
		// BaseRefMatch passes its namespace here.
		this.name = name;
		this.enabled = false;
		this.pending = null;
		this.options = null;
		this.maxOccurs = -1;
		this.type = null;
		this.format = null;
		this.values = null;
		this.range = null;
		this.exportOptions = null;
		// New descriptors match at depth level 1.
		this.level = 1;
	}

	/**
	 * Gets whether the enabled state is set for this node.
	 * @return - state
	 */
	public boolean isSet()
	{
		if (this.enabled == null)
		{	return false;
		}
		return true;
	}

	/**
	 * Gets the enabled state of this node.
	 * @return - state
	 */
	public boolean isEnabled()
	{	if (this.enabled == null)
		{	return false;
		}
		// Unboxing here cannot throw, since null was handled above.
		return this.enabled;
	}

	/**
	 * Gets the enabled flag of the options of this node.
	 * @return - state
	 */
	public final boolean isEnabledFlag()
	{	if (this.options == null)
		{	return false;
		}
		return this.options.enabled;
	}

	/**
	 * Gets the strict flag of the options of this node.
	 * @return - state
	 */
	public final boolean isForced()
	{	if (this.options == null)
		{	return false;
		}
		return this.options.strict;
	}

	public abstract boolean matchNode(ObjectRefCompiler compiler, ReadableSource results) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, ExSyntaxError, FunctionErrorException, MissingElementContextException, NamedFunction.InvalidNumberOfArguments, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException;

	/* ########################################## Controller ########################################## */


	/**
	 * Invokes the controller logic for the node type. Returns true.
	 */
	public boolean match(ObjectRefCompiler compiler, ReadableSource results, RefVisitor parent, boolean lookInHierarchy, boolean portalAccess) throws ObjectRefCompiler.ExTerminated, XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, XPath.ExInvalid
	{
		// when enabled create new state
		Entry src = results.current();
		// Nothing is dispatched when the node is disabled, yet true is still returned.
		// BaseRefMatch overrides this to search the hierarchy instead.
		if (this.isEnabled())
		{	compiler.dispatchNode(this, src, parent, new ObjectRefState(), lookInHierarchy, portalAccess);
		}
		return true;
	}
}
