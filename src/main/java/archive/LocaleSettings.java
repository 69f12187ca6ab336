package archive;

import java.util.Locale;

/**
 * The locale dates are read and written in: month names of dd-MMM-yyyy are English.
 */
public final class LocaleSettings {

	private LocaleSettings() {
	}

	public static Locale locale() {
		return Locale.ENGLISH;
	}

}
