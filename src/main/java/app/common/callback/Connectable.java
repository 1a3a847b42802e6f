package app.common.callback;

/**
 * The connection side handed to a file system; it declares no calls.
 */
public interface Connectable {
}
