package archive;

/**
 * Holds one value, read by HolderValueGetter and WrapperValueGetter.
 */
public final class ValueHolder {

	public Object value;

	public ValueHolder(Object value) {
		this.value = value;
	}

}
