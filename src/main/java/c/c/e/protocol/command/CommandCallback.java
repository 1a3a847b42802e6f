package c.c.e.protocol.command;

import c.c.e.packet.model.BaseError;

/**
 * onResult receives the typed result; onCommand receives a BaseError instead of a result.
 */
public interface CommandCallback<T> {
    void onResult(T result);
    void onCommand(BaseError baseError);
}
