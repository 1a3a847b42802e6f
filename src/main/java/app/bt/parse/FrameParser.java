/*
 * Reassembles frames from the chunks the link delivers. parse appends each chunk to buffer, looks
 * for the header and checks each frame's length and end byte. It then hands every whole frame to
 * toPacket, which splits the header fields and the parameters into a BasePacket. Bytes of a frame
 * that is still arriving stay in buffer between calls, so one parser serves one byte stream; parse
 * is synchronized over that shared buffer.
 */
package app.bt.parse;

import app.bluetooth.buffer.PayloadBuffer;
import c.c.e.packet.model.BasePacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the received byte stream into frames of the layout ParseHelper.encodePacket writes:
 * FE DC BA, flags (bit 7 command, bit 6 response wanted), opcode, parameter length (2 bytes, big
 * endian), parameters, EF. Parameters are SN [XM for opcode 1] data in a command and
 * STATUS SN [XM] data in a reply.
 */
public class FrameParser {
    /**
     * Received bytes not yet part of a whole frame.
     */
    public ByteBuffer buffer = ByteBuffer.allocate(1024);

    /**
     * Adds data to the buffer and returns the packets of every frame it completes. Bytes before a
     * frame header and frames without the end byte are dropped.
     */
    public synchronized List<BasePacket> parse(byte[] data) {
        // The list is returned even when no frame completes, so callers never get null.
        List<BasePacket> packets = new ArrayList<>();
        if (data == null) {
            return packets;
        }
        // After compact the buffer is in write mode with the pending bytes before its position.
        // When the chunk does not fit, a larger buffer takes those bytes plus room for the chunk
        // and 1024 more; for example, 1000 pending bytes and a 100-byte chunk give a capacity of
        // 2124.
        if (buffer.remaining() < data.length) {
            ByteBuffer larger = ByteBuffer.allocate(buffer.position() + data.length + 1024);
            buffer.flip();
            larger.put(buffer);
            buffer = larger;
        }
        buffer.put(data);
        // Switches the buffer to reading from the first pending byte.
        buffer.flip();
        byte[] header = PayloadBuffer.MAGIC_HEADER;
        // With the three-byte header, seven bytes reach the length field at offsets 5 and 6;
        // anything shorter waits for the next chunk.
        while (buffer.remaining() >= header.length + 4) {
            int start = buffer.position();
            if (buffer.get(start) != header[0] || buffer.get(start + 1) != header[1]
                    || buffer.get(start + 2) != header[2]) {
                // There is no header at this byte, so one byte is dropped and the scan moves on;
                // junk before a frame is skipped one byte at a time.
                buffer.get();
                continue;
            }
            int paramLen = ((buffer.get(start + 5) & 0xFF) << 8) | (buffer.get(start + 6) & 0xFF);
            // A frame has eight bytes besides its parameters: three header bytes, flags, opcode,
            // two length bytes and the end byte. For example, length 00 03 gives an 11-byte frame.
            int total = 8 + paramLen;
            if (buffer.remaining() < total) {
                // The frame is still arriving, so it stays in buffer, header included, for the
                // next parse.
                break;
            }
            // A header whose computed end byte is not EF is taken as a false match; one byte is
            // dropped and the scan resumes right after it.
            if (buffer.get(start + total - 1) != (byte) 0xEF) {
                buffer.get();
                continue;
            }
            byte[] frame = new byte[total];
            buffer.get(frame);
            BasePacket packet = toPacket(frame);
            // A frame that toPacket rejects is consumed but not returned.
            if (packet != null) {
                packets.add(packet);
            }
        }
        // Moves the unread bytes to the front and leaves the buffer ready for the next put.
        buffer.compact();
        return packets;
    }

    /**
     * Reads one whole frame; null when its parameters are too short for the header fields.
     */
    public static BasePacket toPacket(byte[] frame) {
        BasePacket packet = new BasePacket();
        // Flags bit 7 set gives type 1 (command); clear gives type 0 (reply).
        packet.type = (frame[3] & 0x80) != 0 ? 1 : 0;
        packet.hasResponse = (frame[3] & 0x40) != 0 ? 1 : 0;
        packet.opCode = frame[4] & 0xFF;
        packet.paramLen = frame.length - 8;
        // Index 7 is the first parameter byte and end is the EF byte, so index < end means a
        // parameter byte is left.
        int index = 7;
        int end = frame.length - 1;
        if (packet.type == 0) {
            if (index >= end) {
                return null;
            }
            // Only replies begin with a status byte.
            packet.status = frame[index++] & 0xFF;
        }
        if (index >= end) {
            return null;
        }
        packet.opCodeSn = frame[index++] & 0xFF;
        // Only opcode 1 carries the XM byte after the SN.
        if (packet.opCode == 1) {
            if (index >= end) {
                return null;
            }
            packet.xmOpCode = frame[index++] & 0xFF;
        }
        // Whatever is left is data; with none, paramData stays unset. For example, a reply with
        // opcode 5 and parameters 00 07 2A gives status 0, SN 7 and data {2A}.
        if (index < end) {
            packet.paramData = new byte[end - index];
            System.arraycopy(frame, index, packet.paramData, 0, packet.paramData.length);
        }
        return packet;
    }
}
