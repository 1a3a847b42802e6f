/*
 * A callback-queue entry that stores two flags, enabled and secure; dispatching it calls nothing
 * on the callback, so it has no effect.
 */
package app.bluetooth;

public class FlagTask extends CallbackQueue.QueueCallback {

    public final boolean enabled;
    public final boolean secure;

    public FlagTask(CallbackQueue callbackqueue, boolean enabled, boolean secure) {
        super(null);
        this.enabled = enabled;
        this.secure = secure;
    }

    @Override
    public void dispatch(ProfileCallback profilecallback) {
        // The controller callback does nothing for this event.
    }
}
