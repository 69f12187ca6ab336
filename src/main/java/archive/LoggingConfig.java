/*
 * Keeps process-wide logging settings, a directory and an enabled flag, in static fields that are
 * read lazily from the logging element of ContentEntry's configuration on the first
 * getLogDirectory call. configure and setEnabled change the fields, then applyConfig rewrites the
 * logging element, saves the configuration and notifies each registered LoggingListener. The
 * default directory is stored separately and is not read by the other methods.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LoggingConfig
{
	public static void addListener(LoggingListener listener)
	{
		// The list is created on first registration; a listener already present is not added
		// twice, so it is told once per change.
		if (listeners == null) {
			listeners = new ArrayList();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static boolean isActive()
	{
		// Reads the fields without the lazy load, so before getLogDirectory or configure has run
		// this returns false.
		if (LoggingConfig.logDirectory == null) {
			return false;
		}

		return LoggingConfig.enabled;
	}
	
	public static File getLogDirectory() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		// Loads only once; later calls return the field as it stands, even if the stored
		// configuration changes elsewhere.
		if (!loaded) {
			try {
				XmlElement config = ContentEntry.getConfig();
				XmlElement logging = config.getElement("logging", false);

				// When there is no logging element, the fields keep their current values.
				if (logging != null) {
					String directory = logging.getAttribute("directory");

					if (directory == null) {
						logDirectory = null;
					} else {
						logDirectory = new File(directory);
					}

					enabled = logging.getBoolean("enabled", false);
				}
			}
			finally {
				// Set in finally, so a read that throws is not tried again on later calls.
				loaded = true;
			}

		}
		return logDirectory;
	}

	public static void setEnabled(boolean enabled) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException
	{
		// Does nothing when the flag is unchanged; enabling is skipped while no directory is
		// known, but disabling is applied.
		if (LoggingConfig.enabled != enabled) {
			// Do not enable without a directory
			if (!enabled || logDirectory != null) {
				LoggingConfig.enabled = enabled;
				applyConfig();
			}
		}
	}
	
	public static void configure(File directory, boolean enabled) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException
	{
		LoggingConfig.logDirectory = directory;
		LoggingConfig.enabled = enabled;
	
		applyConfig();
	}
	
	private static void applyConfig() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException
	{
		XmlElement config = ContentEntry.getConfig();
		XmlElement logging = config.getElement("logging", false);
		
		if (logging != null) {
			// The old element is removed and a fresh one added, so each save replaces the logging
			// element rather than adding another.
			ContentEntry.getConfig().removeChild(logging);
		}
		
		logging = new XmlElement("logging");
		ContentEntry.getConfig().addChild(logging);

		// With no directory the element is saved empty, recording neither a directory nor the
		// flag.
		if (LoggingConfig.logDirectory != null) {
			logging.addChild(new XmlElement("directory", LoggingConfig.logDirectory.getAbsolutePath()));
			logging.addChild(new XmlElement("enabled", Boolean.toString(LoggingConfig.enabled)));
		}
		
		ContentEntry.save();
		
		// Listeners run after the save; one that throws stops the rest, and its exception reaches
		// the caller.
		if (listeners != null) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				LoggingListener listener = (LoggingListener) i.next();
				listener.changed();
			}
		}
	}
	
	public static String getLogDirectoryPath() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid
	{
		if (getLogDirectory() != null) {
			return getLogDirectory().getAbsolutePath();			
		}
		// Empty string when no directory is known, so callers can show the path without a null
		// check.
		return "";
	}
	
	public static void setDefaultDirectory(File defaultLoggingDirectory)
	{
		defaultDirectory = defaultLoggingDirectory;
	}
	
	public static File getDefaultDirectory()
	{
		return defaultDirectory;
	}
	
	private static boolean enabled;
	private static File defaultDirectory;
	private static File logDirectory;
	private static boolean loaded = false;
	private static List listeners = null;
}
