// Stand-in for the JieLi RCSP library's checksum helper (com.jieli.jl_rcsp), which no registry
// serves: the CRC-16 that FileSender computes over a file and over each packet.
package com.jieli.jl_rcsp.util;

public class CryptoUtil {

    /**
     * CRC-16/XMODEM (polynomial 0x1021, no reflection, no final XOR) of data, starting from seed;
     * passing the result of one block as the seed of the next gives the CRC of the whole.
     */
    public static short a(byte[] data, short seed) {
        int crc = seed & 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return (short) crc;
    }
}
