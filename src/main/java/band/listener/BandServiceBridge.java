package band.listener;

/**
 * The service side of the band manager (BandBleManager.serviceCallback); BleServie.BleServiceBinder
 * implements it.
 */
public interface BandServiceBridge {
}
