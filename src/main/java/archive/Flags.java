package archive;

/**
 * A set of four boolean flags, all initially {@code false}.
 */
public final class Flags {

	public boolean enabled;

	public boolean visible;

	public boolean locked;

	public boolean active;

	/**
	 * Java already sets boolean fields to false. These assignments only make that explicit.
	 */
	public Flags() {
		enabled = false;
	 	visible = false;
	 	locked = false;
	 	active = false;
	}
}
