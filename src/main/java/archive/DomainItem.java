/*
 * Wraps a provider XML element as a combo-box entry: @id is its identity, the label, defaulting to
 * the id, is its display text, and route holds the shortname.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

final class DomainItem {
	
	public final String identifier;
	private String label;
	public final String route;
	
	public DomainItem(XmlElement provider) throws ExSyntaxError, ExInvalid {
		identifier = provider.getValue("@id");						
		label = provider.getOrDefault("label", identifier);
		provider.getOrDefault("description", label);
		
		String shortname = provider.findValue("shortname");
		String route = provider.findValue("@route");
		
		// With @route 'a' and shortname 'b' the result is 'a/b'; without a shortname it is null
		// even when a route exists.
		String domain = shortname;
		if (route != null && shortname != null) {
			domain = route + "/" + shortname;
		}
		
		this.route = domain;
	}

	@Override
	public final String toString() {
		return label;
	}
	
	@Override
	public final boolean equals(Object item) {
		
		// A null argument equals an item whose identifier is null.
		if (item == null) {
			return this.identifier == null ? true : false;
		}
		
		// A plain string matches when it equals the identifier, so lookups by id work.
		if (item instanceof String) {
			return StringUtils.equalsNullSafe(this.identifier, (String)item);			
		} 
		
		return StringUtils.equalsNullSafe(this.identifier, ((DomainItem)item).identifier);
	}
}
