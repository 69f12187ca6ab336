/*
 * Holds a static Message field and identity, which returns its argument unchanged.
 */
package archive;

public final class Text {

	private static Message holder = null;

	public static String identity(String string) {
		return string;
	}

}
