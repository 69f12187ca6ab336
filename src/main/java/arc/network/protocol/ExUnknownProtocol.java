/*
 * Empty Throwable subclass with no message or state of its own, so callers can tell it apart only
 * by its type.
 */
package arc.network.protocol;

public class ExUnknownProtocol extends Throwable {
}
