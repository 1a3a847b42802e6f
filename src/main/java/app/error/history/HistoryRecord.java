/*
 * Holds only the link type of a device's last connection, given once to the constructor.
 */
package app.error.history;

/**
 * What is kept of a device's last connection.
 */
public class HistoryRecord {
    /**
     * 0: the default (GATT) link; 1: SPP.
     */
    public int connectWay;

    public HistoryRecord(int connectWay) {
        this.connectWay = connectWay;
    }
}
