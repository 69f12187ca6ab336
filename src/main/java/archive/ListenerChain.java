package archive;

/**
 * Joins status listeners: the result passes each message to both, in order.
 */
public final class ListenerChain {

    private ListenerChain() {
    }

    /**
     * a followed by b; either may be null, and then the other is returned as it is.
     */
    public static StatusListener add(final StatusListener a, final StatusListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new StatusListener() {
            @Override
            public void onMessage(String message) {
                a.onMessage(message);
                b.onMessage(message);
            }
        };
    }
}
