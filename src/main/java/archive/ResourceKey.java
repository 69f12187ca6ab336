/*
 * Keys a resource by name and stamp, but equals and hashCode look only at the name, and the
 * private constructor stores only name and stamp.
 */
package archive;

/**
 * Key for a resource loaded by name and timestamp.
 */
public final class ResourceKey
{
    public String name;
    public long stamp;

    public ResourceKey(String name, long stamp) {
        this(name, stamp, 0L);
    }
    private ResourceKey(String name, long stamp, long byteSize) {
        this.name = name;
        this.stamp = stamp;
    }
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ResourceKey))
            return false;
        ResourceKey k = (ResourceKey) o;
        // Stamp is not compared: keys ("a", 1) and ("a", 2) are equal and share the name's hash
        // code.
        return StringUtils.equalsNullSafe(name, k.name);
    }
    @Override
    public final int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
