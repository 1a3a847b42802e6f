package app.ble.parse;

public class PacketSequence {
    public static PacketSequence instance = new PacketSequence();
    /**
     * Shared through the static instance; limit starts at 0x7D (125) and can be changed.
     */
    public int limit = 0x7D;
    /**
     * The sequence number the next command takes, 0..255.
     */
    public int counter;
}
