package archive;

import arc.dtype.XmlDocType;
import arc.xml.XmlDocDefinition;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Definition of one element in a document schema: its attribute and child definitions (kept in
 * insertion order), and validation of parsed XmlElement trees against them.
 */
public final class ElementDef extends BaseNode
{
	private List attributes;
	private List children;

	private boolean ordered;
	private boolean visited;

	/**
	 * Rejects minOccurs below 0 and maxOccurs below minOccurs. The super constructor has already
	 * run with the values by then. New definitions start ordered and not visited.
	 */
	public ElementDef( String name, Type type, String valueDesc, int minOccurs, int maxOccurs )
	{
		super( name, type, valueDesc, minOccurs, maxOccurs );

		if( minOccurs < 0 )
			throw new IllegalArgumentException( "Min occurs must be in the range [0,Integer.MAX_VALUE]" );

		if( maxOccurs < minOccurs )
			throw new IllegalArgumentException( "Max occurs must be in the range [min occurs,Integer.MAX_VALUE]" );

		attributes = new ArrayList( 2 );
		children = new ArrayList( 2 );
		ordered = true;
		visited = false;
	}

	@Override
	public final boolean matchesSpec( BaseNode peer )
	{
		if( !super.matchesSpec( peer ) )
			return false;

		if( !(peer instanceof ElementDef) )
			return false;
		ElementDef peerElem = (ElementDef)peer;

		// elements should have the same attributes
		if( attributes.size() != peerElem.attributes.size() )
			return false;
		for( int i = 0; i < attributes.size(); i++ )
			if( !( (AttributeNode)attributes.get( i ) ).isSubsetOf( (AttributeNode)peerElem.attributes.get( i ) ) )
				return false;

		return true;
	}

	@Override
	public final boolean isSubsetOf( BaseNode peer )
	{
		if( !super.isSubsetOf( peer ) )
			return false;

		if( !(peer instanceof ElementDef) )
			return false;
		ElementDef peerElem = (ElementDef)peer;

		// if this element is set to preserved ordering, then peer should be as well
		if( ordered != peerElem.ordered )
			return false;

		// elements should have the same number of attributes and children
		if( attributes.size() != peerElem.attributes.size() )
			return false;
		if( children.size() != peerElem.children.size() )
			return false;
		// ensure all attributes are subsets of peer attributes
		for( int i = 0; i < attributes.size(); i++ )
			if( !( (AttributeNode)attributes.get( i ) ).isSubsetOf( (AttributeNode)peerElem.attributes.get( i ) ) )
				return false;

		// ensure all children are subsets of peer children
		for( int i = 0; i < children.size(); i++ )
			if( !( (ElementDef)children.get( i ) ).isSubsetOf( (ElementDef)peerElem.children.get( i ) ) )
				return false;

		return true;
	}

	/**
	 * Stops as soon as an element already carries the value. The set records each child handled in
	 * this pass, so a child reachable twice is descended once.
	 */
	private void propagateVisited( Set visited, boolean value )
	{
		// pass the flag on to all descendants: the set guards against cycles between sub-elements
		if( this.visited == value )
			return;
		this.visited = value;

		if( children != null )
			for( int i = 0; i < children.size(); i++ )
			{
				ElementDef kid = (ElementDef)children.get( i );
				if( !visited.contains( kid ) )
				{	// update all children that are not yet visited for this traversal
					visited.add( kid );
					kid.propagateVisited( visited, value );
				}
			}
	}

	@Override
	public final String getPath()
	{	// get the local path for the element: has no knowledge of namespaces
		if( parent != null )
			return parent.getPath() + "/" + name;
		else
			return name;
	}

	/**
	 * Resolves a '/'-separated path relative to this element. "." and ".." mean this element and
	 * its parent. Names compare ignoring case. Returns null once any segment is not found,
	 * including ".." above the root.
	 */
	public final ElementDef findElement( String path )
	{
		ElementDef elem = this;
		String remainder = null;
		String attName;
		String attValue;
		String tail;

		// split the path into two segments: the current level and the remaining sub-elements
		int idx = path.indexOf( '/' );
		if( idx == -1 )
		{
			tail = path;
			remainder = null;
		}
		else
		{
			tail = path.substring( 0, idx );
			remainder = path.substring( idx + 1 );
		}

		// check for an attribute specification in the path: e.g. element[@name='value']
		attName = null;
		attValue = null;
		if( (idx = tail.indexOf( "[" )) != -1 )
		{
			// The bracket is taken to close the segment: "item[@id='x']" gives tail "item",
			// attName "id" and attValue "x". The first and last characters of the value are
			// dropped as quotes.
			int idx2 = tail.length() - 1;
			String spec = tail.substring( idx + 1, idx2 );
			tail = tail.substring( 0, idx );

			if( (idx = spec.indexOf( '=' )) != -1 )
			{
				String spec1 = spec.substring( 0, idx );
				String spec2 = spec.substring( idx + 1 );

				if( spec1.startsWith( "@" ) )
				{	// specification identifies the expected name and value of an attribute. The format of value is a quoted string.
					attName = spec1.substring( 1 );
					attValue = spec2.substring( 1, spec2.length() - 1 );
				}
			}
		}

		// find the named element
		ElementDef kid = null;
		if( tail.equals( "." ) )
			kid = elem;	// alias to the current element
		else if( tail.equals( ".." ) )
			kid = (ElementDef)elem.parent;	// alias to the parent element
		else
		{	// find a child element with the proposed name: the last one with that name is taken
			// The loop never breaks, so a later child with the same name replaces an earlier one.
			if( CollectionUtil.notEmpty(elem.children) )
				for( Iterator i = elem.children.iterator(); i.hasNext(); )
				{
					ElementDef sub = (ElementDef)i.next();
					if( sub.name.equalsIgnoreCase( tail ) )
					{
	
						// check for a specified attribute
						if( attName != null )
						{
							AttributeNode att = sub.findAttribute( attName );
							if( att == null )
								continue;
							if( (attValue != null) && !att.isValidValue( attValue ) )
								continue;
						}
						kid = sub;
					}
				}
		}

		if( (kid != null) && (remainder != null) )
			kid = kid.findElement( remainder );
		return kid;
	}

	/**
	 * Case-insensitive lookup; null when no attribute has the name.
	 */
	public final AttributeNode findAttribute( String name )
	{
		if( CollectionUtil.notEmpty(attributes) )
			for( Iterator i = attributes.iterator(); i.hasNext(); )
			{
				AttributeNode attr = (AttributeNode)i.next();
				if( attr.name.equalsIgnoreCase( name ) )
					return attr;
			}
		return null;
	}

	/**
	 * Names are unique per element, ignoring case. The added attribute's parent becomes this
	 * element.
	 */
	public final AttributeNode addAttribute( AttributeNode newAtt )
	{
		if( findAttribute( newAtt.name ) != null )
			throw new IllegalArgumentException( "The element " + getPath() + " already has a definition for attribute " + newAtt.name );

		newAtt.parent = this;
		attributes.add( newAtt );
		return newAtt;
	}

	public final ElementDef addChild( ElementDef newKid )
	{
		// The duplicate check is skipped while this element is marked visited.
		if( !visited && CollectionUtil.notEmpty(children) )
			for( Iterator i = children.iterator(); i.hasNext(); )
				if( newKid.matchesSpec( (ElementDef)i.next() ) )
					throw new IllegalArgumentException( "The element " + getPath() + " already has a definition for element (named) '" + newKid.name + "'" );

		newKid.parent = this;

		// The new child and all its descendants take on this element's visited flag.
		if( visited != newKid.visited )
			newKid.propagateVisited( new HashSet(), visited );

		children.add( newKid );
		return newKid;
	}

	@Override
	public final boolean isValidValue( String value )
	{
		// Always accepts when validation is off.
		if( !validated )
			return true;

		if( type != null )
		{
			if( !super.isValidValue( value ) )
				return false;
	
			// an xml document element without child definitions has its value checked as a document
			if( type.isA( XmlDocType.DEFAULT ) )
			{
				// A document-typed element with no child definitions must hold a valid document as
				// its value.
				boolean hasKids = CollectionUtil.isEmpty( children ) ? false : true;
	
				if( !hasKids && !XmlDocType.isValidDocument( value ) )
					return false;
			}
		}
		else	// an element without a type accepts no value
		{
			if( (value != null) && (value.length() != 0) )
				return false;
		}

		return true;
	}

	/**
	 * With a null errors list the first error throws. Otherwise messages are collected and
	 * validation continues.
	 */
	private static void addError( String path, List errors, String msg ) throws XmlDocDefinition.ExInvalidXpath
	{
		if( errors == null )
			throw new XmlDocDefinition.ExInvalidXpath( path, msg );
		else
			errors.add( XmlDocDefinition.ExInvalidXpath.describe( path, msg ) );
	}

	/**
	 * partialMatch skips the minOccurs checks, missing-element errors and empty-value errors.
	 * maxOccurs, value and spurious-node checks still apply.
	 */
	public final void validateContent( String path, XmlElement elem, boolean checkAttrs, boolean partialMatch, boolean setValue, List errors )
		throws XmlDocDefinition.ExInvalidXpath, ParseException
	{
		LinkedList kids = null;
		Collection matchedNodes;

		// validate attributes
		if( checkAttrs )
		{
			// Working copy: takeMatching removes matched nodes, so whatever is left afterwards was
			// matched by no definition.
			kids = new LinkedList();
			if( elem.attributes != null )
				kids.addAll( elem.attributes );
		}

		if( checkAttrs )
		{
			// verify attributes
			for( Iterator i = attributes.iterator(); i.hasNext(); )
			{
				AttributeNode attr = (AttributeNode)i.next();

				// identify nodes with a matching name
				if( (matchedNodes = takeMatching( attr.name, null, kids ) ) == null )
				{	// no matching node: if required, record this as an error
					// A missing attribute is an error only when it has minOccurs > 0 and is
					// required.
					if( (attr.minOccurs > 0) && attr.isRequired() )
						addError( path, errors, "missing attribute '" + attr.name + "'" );
					continue;
				}

				// check min occurrences
				if( !partialMatch && (matchedNodes.size() < attr.minOccurs) )
					addError( path, errors, "not enough attributes '" + attr.name + "': expected at least " + attr.minOccurs );

				// check max occurrences
				if( matchedNodes.size() > attr.maxOccurs )
					addError( path, errors, "too many attributes '" + attr.name + "': expected at most " + attr.maxOccurs );

				// check the values of each node
				for( Iterator j = matchedNodes.iterator(); j.hasNext(); )
				{
					XmlAttribute node = (XmlAttribute)j.next();

					if( !attr.isValidValue( node.valueFor( null ) ) )
						addError( path, errors, "invalid value '" + node.valueFor( null ) + "' for attribute '" + attr.name + "': expected " + attr.getTypeDescription() + ": found '" + node.valueFor( null ) + "'" );

					if( setValue )
						node.value = attr.toValue( node.valueFor( null ) );
				}
			}

			// verify that no spurious attributes were supplied
			if( kids.size() > 0 )
				for( Iterator i = kids.iterator(); i.hasNext(); )
				{
					XmlAttribute attr = (XmlAttribute)i.next();
					// Prefixed namespace declarations are not treated as unexpected attributes.
					if( !attr.qualifiedName.startsWith( "xmlns:" ) )	// ignore namespace declarations
						addError( path, errors, "unexpected attribute '" + attr.qualifiedName + "'" );
				}
		}

		// Unordered elements get only their attributes checked, never their sub-elements.
		if( !ordered )
			return;	// sub-elements are only checked for ordered elements

		if( (type != null) && type.isA( XmlDocType.DEFAULT ) )
		{	// a document element with sub-element definitions should not carry a value of its own
			// A document element without child definitions stops here; its value was checked as a
			// document by isValidValue.
			if( children.isEmpty() )
				return;
			if( elem.value != null )
				if( !TextUtil.isBlank( elem.contentFor( null ) ) )
					addError( path, errors, "element '" + name + "' is a document which contains sub-elements. Found value: " + elem.contentFor( null ) );
		}

		// validate children
		kids = new LinkedList();
		if( elem.children != null )
			kids.addAll( elem.children );
		for( Iterator i = children.iterator(); i.hasNext(); )
		{
			ElementDef child = (ElementDef)i.next();

			// match the child against the similarly named nodes in kids: returns nodes that where matched, and removes them from kids
			boolean recurse = partialMatch ? false : true;
			// A self-referencing child only suppresses the missing-element error; matched nodes
			// are still validated below.
			if( child == this )	// elements sometimes refer to themselves as child elements, so do not follow those links
				recurse = false;
			// Nodes are selected by exact local name plus the child definition's selector
			// attributes.
			if( (matchedNodes = takeMatching( child.name, child.attributes, kids ) ) == null )
			{	// no matching node: validate (if required) and continue
				if( recurse && (child.minOccurs > 0) && child.isRequired() )
					addError( path, errors, "missing element '" + child.name + "'" );	// a required element has not been supplied
				continue;
			}

			// check min occurrences
			if( !partialMatch && (matchedNodes.size() < child.minOccurs) )
				addError( path, errors, "not enough elements '" + child.name + "': expected at least " + child.minOccurs );

			// check max occurrences
			if( matchedNodes.size() > child.maxOccurs )
				addError( path, errors, "too many elements '" + child.name + "': expected at most " + child.maxOccurs );

			// validate individual nodes
			for( Iterator j = matchedNodes.iterator(); j.hasNext(); )
			{
				XmlElement kid = (XmlElement)j.next();

				// match the values supplied
				if( kid.contentFor( null ) == null )
				{	// empty element
					// An empty element is reported only outside partial matching, and only if its
					// type requires a value.
					if( !partialMatch && (child.type != null) && child.type.requiresValue() )
					{
						if( child.minOccurs > 0 )
							addError( path + "/" + kid.getSegment(), errors, "missing value : expected " + child.getTypeDescription() );
						// element is a 'wrapper' as a sub-element and has already been shown as matched: don't report unsupplied values
						else if( ( child.type != null ) && ( child.type.typeId() != 13 ) && ( child.type.typeId() != 16 ) )
						    addError( path + "/" + kid.getSegment(), errors, "has been supplied, but without a value: expected " + child.getTypeDescription() );
					}
				}
				else if( !child.isValidValue( kid.contentFor( null ) ) )
					addError( path + "/" + kid.getSegment(), errors, "invalid value '" + kid.contentFor( null ) + "': expected " + child.getTypeDescription() + ": found '" + kid.contentFor( null ) + "'" );

				if( setValue )
					kid.value = child.toValue( kid.contentFor( null ) );

				// recursively process children
				child.validateContent( path + "/" + kid.getChildPath(), kid, true, partialMatch, setValue, errors );
			}
		}

		// verify that no spurious sub elements were supplied
		if( kids.size() > 0 )
		{
			// Only the first leftover sub-element is reported, however many remain.
			XmlElement kid = (XmlElement)kids.getFirst();
			addError( path, errors, "unexpected sub-element '" + kid.qualifiedName + "'" );
		}
	}

	/**
	 * Returns nodes whose local name equals name case-sensitively and whose selector attributes
	 * are present with valid values. It removes them from nodes. Returns null, never an empty
	 * list, when nothing matches or nodes is null.
	 */
	private static Collection takeMatching( String name, Collection attrs, Collection nodes )
	{
		if( nodes == null )
			return null;

		List matched = null;
		for( Iterator i = nodes.iterator(); i.hasNext(); )
		{
			XmlNode node = (XmlNode)i.next();
			if( !node.getLocalName().equals( name ) )
				continue;

			// match attributes
			boolean attributesMatch = true;
			if( (attrs != null) && (node instanceof XmlElement) )
			{
				XmlElement elem = (XmlElement)node;

				for( Iterator j = attrs.iterator(); j.hasNext(); )
				{
					AttributeNode attr = (AttributeNode)j.next();
					// Non-selector attribute definitions do not affect which nodes are chosen.
					if( !attr.type.isSelector() )
						continue;	// only selector attributes take part in node selection

					XmlAttribute elemAtt = elem.findAttribute( attr.name );
					if( elemAtt == null )
					{
						attributesMatch = false;
						continue;
					}

					if( !attr.isValidValue( elemAtt.valueFor( null ) ) )
						attributesMatch = false;
				}
			}

			if( attributesMatch )
			{
				i.remove();
				if( matched == null )
					matched = new ArrayList();
				matched.add( node );
			}
		}

		return matched;
	}
}
