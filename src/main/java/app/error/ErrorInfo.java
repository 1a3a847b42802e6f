package app.error;

/**
 * Value handed on by the client events of the watch link (link state, connection parameters); no
 * caller reads a member of it.
 */
public class ErrorInfo {
}
