package archive;

import java.util.Locale;

/**
 * The locale dates are read and written in: month names of dd-MMM-yyyy are English unless set.
 */
public final class LocaleSettings {

	private static volatile Locale locale = Locale.ENGLISH;

	private LocaleSettings() {
	}

	public static Locale locale() {
		return locale;
	}

	public static void setLocale(Locale l) {
		locale = (l == null) ? Locale.ENGLISH : l;
	}

}
