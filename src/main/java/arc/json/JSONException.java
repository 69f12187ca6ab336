package arc.json;

/**
 * Thrown by the JSON classes when things are amiss.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Reuses the cause's message, so a null cause throws NullPointerException here.
     */
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

}
