/*
 * Holds an enabled flag and a changed flag, and on dispatch passes them in that order to the
 * adapter's onClientState; it carries no device.
 */
package app.bluetooth.client.dispatch;

import app.bluetooth.client.event.ClientEventAdapter;

/**
 * 连接状态标志变化的事件
 */
public class FlagsEvent extends ListenerHub.ListenerEvent {
    final boolean enabled;
    final boolean changed;

    FlagsEvent(ListenerHub hub, boolean enabled, boolean changed) {
        this.enabled  = enabled;
        this.changed = changed;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        callback.onClientState(enabled,changed);
    }
}
