package archive;

/**
 * One recorded variable change: the name, the array element (null for a scalar) and the value to
 * restore (null to unset).
 */
public final class VarChange {
	public final byte kind;
	public String name;
	public String element;
	public String value;

	public VarChange(byte kind) {
		this.kind = kind;
	}
}
