/*
 * Signals a JSON pointer failure as an unchecked JSONException with only a message.
 */
package arc.json;

@SuppressWarnings("serial")
public class JSONPointerException extends JSONException {

    public JSONPointerException(String message) {
        super(message);
    }

}
