package archive;

public class ConfigHolder extends Settings {
    private ConfigHolder() {
    }

    // Lets DefaultConfig reach the private constructor.
    ConfigHolder(byte unused) {
        this();
    }

    /**
     * Shared default settings, built through the DefaultConfig subclass.
     */
    public static final Settings DEFAULT = new DefaultConfig();
}
