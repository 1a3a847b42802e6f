package band.listener;

/**
 * Owner of the OTA notifier (OtaNotifier.protocol); BandBleManager implements it.
 */
public interface OtaListener2 {
}
