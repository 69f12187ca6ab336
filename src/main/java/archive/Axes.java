package archive;

/**
 * Axis codes of path-map steps.
 */
public final class Axes {
    public static final int AXIS_CHILD = 3;
    public static final int AXIS_SELF = 12;

    private Axes() {
    }
}
