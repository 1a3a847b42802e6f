package c.c.e.protocol.command;

import c.c.e.packet.model.BaseError;

/**
 * onResult receives the typed result; onError receives a BaseError instead of a result.
 */
public interface CommandCallback<T> {
    void onResult(T result);
    void onError(BaseError baseError);
}
