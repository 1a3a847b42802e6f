/*
 * A Connectable handed to FatFileSystem; its constructor only fetches the DeviceRegistry
 * singleton.
 */
package app.session.fat;

import app.ble.parse.DeviceRegistry;
import app.common.callback.Connectable;

public class FatBootstrap implements Connectable {
    public FatBootstrap(FatSession session) {
        DeviceRegistry.getInstance();
    }
}
