package archive;

/**
 * Defines a hierarchical name of an object, where each consecutive container defines a context
 * of the upper level container (except for the topmost level). For example, in a forward slash separated 
 * name format, "doc/xml" represents a named object "xml" belonging to container "doc".
 */
public interface HierarchicalName  {

	/**
	 * Returns the name of the object defined by this name.
	 */
	public String getName();
	
	/**
	 * Returns parameters that may be associated with the name. Returns null if there are no parameters.
	 */
	public String getParameters();
	
	/**
	 * Returns the HierarchicalName of a container that this object belongs to. Returns null if this
	 * name represents the topmost level container.
	 */
	public HierarchicalName getParent();

}
