package archive;

/**
 * A key (an opaque token) that can be presented to the server when
 * calling a service.
 */
public final class ServiceKey
{
    /**
     * A null key gets number 1 and a non-null key gets number 4.
     */
    public ServiceKey(String key)
    {
        this.text = key;
        if (key == null) {
            this.number = 1;
        } else {
            this.number = 4;
        }
    }

    /**
     * Status-only key; toString returns null for it.
     */
    public ServiceKey(int status)
    {
        this.number = status;
        this.text = null;
    }

    @Override
    public final String toString()
    {
        return text;
    }

    String text;
    int number;
}
