package app.band.gatt;

import java.util.UUID;

public class GattUuids {
    public static final UUID baseUuid = UUID.fromString("");
    public static final UUID configService = UUID.fromString("");
    public static final UUID dataCharacteristic = UUID.fromString("");
    public static final UUID dataService = UUID.fromString("");
    public static final UUID displayCharacteristic = UUID.fromString("");
    public static final UUID legacyOtaCharacteristic = UUID.fromString("");
    public static final UUID legacyOtaDescriptor = UUID.fromString("");
    public static final UUID legacyOtaService = UUID.fromString("");
    public static final UUID lastUuid = UUID.fromString("");
    public static final UUID notifyCharacteristic = UUID.fromString("");
    public static final UUID notifyService = UUID.fromString("");
    public static final UUID readCharacteristic = UUID.fromString("");
    public static final UUID telinkCharacteristic = UUID.fromString("");
    public static final UUID telinkService = UUID.fromString("");
    public static final UUID writeCharacteristic = UUID.fromString("");

    static {
        UUID.fromString("");
        UUID.fromString("");
        UUID.fromString("");
    }
}
