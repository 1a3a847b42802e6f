/*
 * Keeps a reference to the shared BleBandCallback for code that needs it.
 */
package band.control;

import app.band.gatt.BleBandCallback;

public class ConnectionHolder {
    public BleBandCallback controller;

    public ConnectionHolder(BleBandCallback controller) {
        this.controller = controller;
    }

}
