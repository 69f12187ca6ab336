package archive;

/**
 * Ends the application.
 */
public final class AppLauncher {
	private AppLauncher() {
	}

	public static void exit(int status) {
		System.exit(status);
	}
}
