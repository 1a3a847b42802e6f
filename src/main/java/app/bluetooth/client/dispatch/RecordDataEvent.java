package app.bluetooth.client.dispatch;

import app.bluetooth.client.event.ClientEventAdapter;
import app.error.ErrorInfo;

/**
 * 设备的数据连接的事件
 */
public class RecordDataEvent extends ListenerHub.ListenerEvent {
    final ErrorInfo mErrorInfo;

    RecordDataEvent(ListenerHub hub, ErrorInfo info) {
        mErrorInfo = info;
    }

    @Override
    public void dispatch(ClientEventAdapter callback) {
        // mErrorInfo holds the ErrorInfo given to the constructor and is forwarded unchanged.
        callback.onLinkState(mErrorInfo);
    }
}
