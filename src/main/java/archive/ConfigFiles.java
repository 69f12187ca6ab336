/*
 * Resolves configuration files inside one directory: the one named by the arcitecta.config system
 * property if set, otherwise .Arcitecta in the user's home. properties.xml holds shared settings
 * and an application may have its own file; section passes the shared file to a ConfigSection with
 * the section's name.
 */
package archive;

import java.io.File;

public final class ConfigFiles
{
    /**
     * Computed on every call, so a change to the system property affects later lookups.
     */
    private static File configDirectory()
    {
        File dir;
        String path = System.getProperty("arcitecta.config");

        if (path == null) {
            dir = new File(System.getProperty("user.home"));
            dir = new File(dir, ".Arcitecta");
        } else {
	        dir = new File(path);
        }

	    return dir;
    }

    public final File configFile(String name)
    {
        return new File(configDirectory(), name);
    }

    /**
     * The named section of properties.xml.
     */
    public final ConfigSection section(String name)
    {
        return new ConfigSection(propertiesFor(null), name);
    }

    public final PropertiesFile propertiesFor(String application)
    {
		// Example: application "viewer" gives viewer-properties.xml, while null gives
		// properties.xml.
		File file = new File(configDirectory(), (application == null ? "properties.xml" : String.format("%s-properties.xml", application)));
		return new PropertiesFile(file);
    }
}
