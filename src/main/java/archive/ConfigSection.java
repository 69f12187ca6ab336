package archive;

/**
 * One named section (a child element of the root) of the properties.xml configuration file.
 */
public final class ConfigSection {
    private final PropertiesFile file;
    private final String name;

    public ConfigSection(PropertiesFile file, String name) {
        this.file = file;
        this.name = name;
    }

    /**
     * The section's element, or null when the file has no such section.
     */
    public XmlElement root() {
        return file.getProperties().getChild(name, false);
    }
}
