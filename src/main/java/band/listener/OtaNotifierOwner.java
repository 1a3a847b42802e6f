package band.listener;

/**
 * Owner of the OTA notifier (OtaNotifier.owner); BandBleManager implements it.
 */
public interface OtaNotifierOwner {
}
