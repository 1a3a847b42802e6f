/*
 * Holds the fixed UUIDs used to look up the band's GATT services, characteristics and descriptors;
 * callers pass them to getService, getCharacteristic or getDescriptor and treat a null result as
 * absent.
 */
package app.band.gatt;

import java.util.UUID;

public class GattUuids {
    // Placeholder UUIDs of this project's own (the band's real values are not in the code).
    // clientConfigDescriptor and legacyOtaDescriptor are written with ENABLE_NOTIFICATION_VALUE, so they are
    // the standard Client Characteristic Configuration descriptor (0x2902).
    public static final UUID baseUuid = UUID.fromString("b0a1d000-0001-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID dataCharacteristic = UUID.fromString("b0a1d000-0003-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID dataService = UUID.fromString("b0a1d000-0004-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID displayCharacteristic = UUID.fromString("b0a1d000-0005-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID legacyOtaCharacteristic = UUID.fromString("b0a1d000-0006-4c6e-8f2a-1d3b5e7f9a0c");
    /**
     * Same value as clientConfigDescriptor; OtaNotifier looks it up on legacyOtaCharacteristic
     * when enabling notifications for OTA type 2.
     */
    public static final UUID legacyOtaDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Service holding legacyOtaCharacteristic, used when the client's serviceType is 2.
     */
    public static final UUID legacyOtaService = UUID.fromString("b0a1d000-0008-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID jieliCharacteristic = UUID.fromString("b0a1d000-0009-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID notifyCharacteristic = UUID.fromString("b0a1d000-000a-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID deviceInfoCharacteristic = UUID.fromString("b0a1d000-000b-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID readCharacteristic = UUID.fromString("b0a1d000-000c-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID telinkCharacteristic = UUID.fromString("b0a1d000-000d-4c6e-8f2a-1d3b5e7f9a0c");
    /**
     * Service holding telinkCharacteristic, which is written to start the type 1 OTA path.
     */
    public static final UUID telinkService = UUID.fromString("b0a1d000-000e-4c6e-8f2a-1d3b5e7f9a0c");
    public static final UUID writeCharacteristic = UUID.fromString("b0a1d000-000f-4c6e-8f2a-1d3b5e7f9a0c");

    static {
        UUID.fromString("b0a1d000-0020-4c6e-8f2a-1d3b5e7f9a0c");
        UUID.fromString("b0a1d000-0021-4c6e-8f2a-1d3b5e7f9a0c");
        UUID.fromString("b0a1d000-0022-4c6e-8f2a-1d3b5e7f9a0c");
    }
}
