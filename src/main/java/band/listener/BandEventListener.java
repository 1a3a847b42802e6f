package band.listener;

/**
 * Receiver of the GATT client's band events (BleBandCallback.eventListener); BandBleManager
 * implements it.
 */
public interface BandEventListener {
}
