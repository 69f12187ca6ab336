package arc.shell;

public class Shell$ExSyntax extends Exception {
	/**
	 * Keeps the first breakPoint characters: ("abcdef", 3) gives "abc ... ". breakPoint must lie
	 * within the string.
	 */
	public static String abbreviate(String input, int breakPoint) {
		return input.substring(0, breakPoint) + " ... ";
	}
}
