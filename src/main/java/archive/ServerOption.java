/*
 * Immutable description of a selectable server option, displayed by its name and compared by its
 * name.
 */
package archive;

final class ServerOption {
	public final String name;
	public final String label;
	public final String url;
	public final boolean enabled;
	public final boolean secure;
	public final boolean required;
	public final boolean deprecated;
	public final String hint;
	
	public ServerOption(
			String name,
			String label,
			String url,			
			boolean enabled,
			boolean secure, 
			boolean required, 
			boolean deprecated, 
			String hint) {
		this.name = name;
		this.label = label;
		this.url = url;
		this.enabled = enabled;
		this.secure = secure;
		this.required = required;
		this.deprecated = deprecated;
		this.hint = hint;
	}

	@Override
	public final String toString() {
		return this.name;
	}
	
	/**
	 * Also equals a plain string equal to the name, so a String can find it in lookups;
	 * String.equals with a ServerOption is still false. A null name throws here.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof String) {
			return this.name.equals((String)o);
		} else if (!(o instanceof ServerOption)) {
			return false;
		} else {
			return this.name.equals(((ServerOption)o).name);	
		}
	}
}
