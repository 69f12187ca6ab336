package archive;

/**
 * The default value of a typed definition.
 */
public final class DefaultValue {

	public final Object value;

	public DefaultValue(Object value) {
		this.value = value;
	}

}
