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
        return new Pair(a, b);
    }

    /**
     * Passes each message to a, then to b.
     */
    private static final class Pair implements StatusListener {
        private final StatusListener a;
        private final StatusListener b;

        Pair(StatusListener a, StatusListener b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void onMessage(String message) {
            a.onMessage(message);
            b.onMessage(message);
        }
    }
}
