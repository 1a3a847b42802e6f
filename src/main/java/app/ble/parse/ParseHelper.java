/*
 * Converts outgoing commands into framed byte arrays, routes incoming packets to parsers, and
 * decodes the length-type-value (TLV) payloads that devices report. Outgoing data takes two steps:
 * commandToPacket computes paramLen and copies the fields, then encodePacket lays out opcode
 * flags, length and parameters between PayloadBuffer.MAGIC_HEADER and a trailing 0xEF byte. The
 * two methods must agree on the parameter layout, or encodePacket returns null. Incoming packets
 * go to a parser registered for their opcode, with GenericCmdHandler as the fallback. parseSysInfo
 * and parseTargetInfo fill response and DeviceInfo objects, and parseTargetInfo also reads and
 * writes MTU values in the shared DeviceRegistry.
 */
package app.ble.parse;

import android.bluetooth.BluetoothDevice;

import app.ota.OtaUtilKt;
import app.sdk.protocol.packet.bean.AttrBean;
import app.sdk.protocol.packet.bean.DeviceStatus;
import c.c.e.packet.model.BasePacket;
import c.c.e.packet.model.CommandBase;
import c.c.e.packet.model.CommandWithParam;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommandWithResponse;
import app.protocol.decode.GenericCmdHandler;
import app.sdk.protocol.packet.bean.DeviceInfo;
import app.telvavio.response.SysInfoResponse;
import c.c.e.protocol.parser.PacketParser;
import app.bluetooth.util.ByteUtils;
import app.bluetooth.util.WatchLog;
import app.bluetooth.buffer.PayloadBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ParseHelper {
    private static final String TAG = "ParseHelper";

    /**
     * Uppercase nibble lookup table for formatMacAddress; any index must be in 0–15.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Treats each of exactly eight bytes as one binary digit, most significant first, so
     * {0,0,0,0,1,0,1,1} gives "00001011" and then 11; any other array length returns 0 without
     * parsing.
     */
    public static int binaryBytesToInt(byte[] binaryBytes) {
        int ret = 0;
        if (binaryBytes.length == 8) {
            StringBuilder sb = new StringBuilder();
            for (byte chr : binaryBytes) {
                // Each element is appended as its unsigned decimal value, so only elements equal
                // to 0 or 1 form a valid binary string.
                sb.append(chr & 0xff);
            }
            try {
                // Eight binary digits top out at 255, so this cannot overflow; an element such as
                // 2 makes the string non-binary, the NumberFormatException is caught, and 0 is
                // returned.
                ret = Integer.valueOf(sb.toString(), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 根据操作命令转Bean
     * @param commandBase bean
     * @param type packet type
     * @return BasePacket
     */
    public static BasePacket commandToPacket(CommandBase commandBase, int type) {
        // Chooses the layout from commandBase.type (0 to 3), and each case casts to the matching
        // subclass; any other type value leaves packet null, and a mismatched subclass makes the
        // cast throw ClassCastException.
        BasePacket packet = null;
        switch (commandBase.type) {
            case 0: {
                packet = new BasePacket();
                packet.type = type;
                packet.hasResponse = 0;
                packet.opCode = commandBase.opCode;
                packet.opCodeSn = commandBase.opCodeSn;

                // paramLen starts at 1 for the opCodeSn byte; encodePacket writes bytes in this
                // same order and rejects the packet if its count differs.
                int paramLen = 1;
                // Only type 0 packets carry a status byte, which encodePacket writes first for any
                // packet that is not type 1.
                if (type == 0) {
                    packet.status = commandBase.status;
                    paramLen += 1;
                }
                if (packet.opCode == 1) {
                    paramLen += 1;
                }
                packet.paramLen = paramLen;
                break;
            }
            case 1: {
                CommandWithParam param = (CommandWithParam) commandBase;
                packet = new BasePacket();
                packet.type = type;
                packet.hasResponse = 0;
                packet.opCode = param.opCode;
                packet.opCodeSn = param.opCodeSn;

                int paramLen = 1;
                if (type == 0) {
                    //command 包存储响应状态,命令不存储
                    packet.status = param.status;
                    paramLen += 1;
                }

                if (packet.opCode == 1) {
                    //计算 xmOpCode 存储空间
                    paramLen += 1;
                }
                // xmOpCode is taken from the param even when toBytes returns null; the extra byte
                // for it was already counted above whenever opCode is 1.
                if (param.param != null) {
                    byte[] paramData = param.param.toBytes();
                    packet.xmOpCode = param.param.xmOpCode;
                    if (paramData != null) {
                        packet.paramData = paramData;
                        // Example: a type 1 command with opCode 1 and a 3-byte param gives
                        // paramLen = 1 (sn) + 1 (xmOpCode) + 3 = 5.
                        paramLen += paramData.length;
                    }
                }
                packet.paramLen = paramLen;
                break;
            }
            case 2: {
                CommandWithParamAndResponse paramAndResponse = (CommandWithParamAndResponse) commandBase;
                packet = new BasePacket();
                packet.type = type;
                // Cases 2 and 3 request a response, but for type 0 packets the flag is cleared
                // again just below, so a type 0 packet never has the response bit.
                packet.hasResponse = 1;
                packet.opCode = paramAndResponse.opCode;
                packet.opCodeSn = paramAndResponse.opCodeSn;

                int paramLen = 1;
                if (type == 0) {
                    //command 包存储响应状态,命令不存储
                    packet.hasResponse = 0;
                    packet.status = paramAndResponse.status;
                    paramLen += 1;
                }
                if (packet.opCode == 1) {
                    //计算 xmOpCode 存储空间
                    paramLen += 1;
                }
                if (paramAndResponse.param != null) {
                    byte[] paramData = paramAndResponse.param.toBytes();
                    packet.xmOpCode = paramAndResponse.param.xmOpCode;
                    if (paramData != null) {
                        packet.paramData = paramData;
                        paramLen += paramData.length;
                    }
                }
                packet.paramLen = paramLen;
                break;
            }
            case 3: {
                // Case 3 has no parameter payload, so paramLen counts only the sn, the status byte
                // and the xmOpCode slot.
                CommandWithResponse response = (CommandWithResponse) commandBase;
                packet = new BasePacket();
                packet.type = type;
                packet.hasResponse = 1;
                packet.opCode = response.opCode;
                packet.opCodeSn = response.opCodeSn;

                int paramLen = 1;
                if (type == 0) {
                    //command 包存储响应状态,命令不存储
                    packet.hasResponse = 0;
                    packet.status = response.status;
                    paramLen += 1;
                }
                if (packet.opCode == 1) {
                    //计算 xmOpCode 存储空间
                    paramLen += 1;
                }
                packet.paramLen = paramLen;
                break;
            }
        }
        return packet;
    }

    /**
     * 构建 CommandBase
     * @param device 请求的设备
     * @param packet 解析之后的包
     * @return CommandBase
     */
    public static CommandBase packetToCommand(BluetoothDevice device, BasePacket packet) {
        // Returns null only when packet is null; otherwise the result comes from a registered
        // parser or from the generic one.
        CommandBase commandBase = null;
        if (packet != null) {
            // The handler map is keyed by opCode; a missing map, a missing entry or a parser that
            // returns null all lead to the generic fallback below.
            Map<Integer, PacketParser> handlers = OtaUtilKt.getHandlers();
            if (handlers != null) {
                PacketParser packetHandler = handlers.get(packet.opCode);
                if (packetHandler != null) {
                    commandBase = packetHandler.parse(device, packet);
                }
            }
            if (commandBase == null) {
                commandBase = new GenericCmdHandler().parse(device, packet);
            }
        }
        return commandBase;
    }

    /**
     * 解析TLV数据
     * @param data bytes
     * @return List<AttrBean>
     */
    public static List<AttrBean> parseTlvList(byte[] data) {
        // data must be non-null, since reading data.length on null throws NullPointerException; an
        // empty array returns an empty list.
        if (data.length == 0) {
            return new ArrayList<>();
        }

        List<AttrBean> attrBeanList = new ArrayList<>();
        int startIndex = 0;
        // Each entry is one length byte L, one type byte and L-1 value bytes, so {03, 01, AA, BB,
        // 02, 05, CC} yields type 1 with AA BB, then type 5 with CC.
        while (startIndex < data.length) {
            int nSubLen = ByteUtils.unsigned(data[startIndex++]);
            // A zero length cannot cover the type byte, nor can a length byte that ends the data,
            // so parsing stops and returns the entries read so far.
            if (nSubLen < 1 || startIndex >= data.length) {
                //数据长度异常
                return attrBeanList;
            }
            AttrBean attrBean = new AttrBean();
            attrBean.type = data[startIndex++];
            // The length byte counts the type byte, so it is removed here; L = 1 gives an entry
            // whose data is an empty array.
            nSubLen--;
            byte[] attrBytes = new byte[nSubLen];
            // A value that runs past the end of data stops the loop and drops this entry, keeping
            // the ones before it; for example {05, 01, AA} returns an empty list.
            if (data.length - startIndex < nSubLen) {
                break;
            }
            System.arraycopy(data, startIndex, attrBytes, 0, nSubLen);
            attrBean.data = attrBytes;
            startIndex += nSubLen;
            attrBeanList.add(attrBean);
        }
        return attrBeanList;
    }

    /**
     * 解析Mac地址
     * @param data bytes
     * @return String
     */
    public static String formatMacAddress(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Only a 6-byte array is formatted; any other length returns an empty string.
        if (data.length == 6) {
            for (int i = 0; i < data.length; i++) {
                // The 0xFF mask stops sign extension: byte 0xF0 is -16, and -16 >> 4 would be -1
                // and index out of range, while 240 >> 4 gives 15 and 'F'. {0A,1B,2C,3D,4E,5F}
                // gives "0A:1B:2C:3D:4E:5F".
                sb.append(HEX_DIGITS[(data[i] & 0xFF) >> 4]);
                sb.append(HEX_DIGITS[data[i] & 0x0F]);
                if (i != data.length - 1) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }


    /**
     * 封装参数到数据包里面.
     * @param packet packet
     * @return bytes
     */
    public static byte[] encodePacket(BasePacket packet) {
        // The frame is 3 header bytes, 2 opcode bytes, 2 length bytes, paramLen parameter bytes
        // and one 0xEF end byte; a null packet returns null.
        byte[] dataBuf = null;
        if (packet != null) {
            int index = 0;
            //OpCode 2个字节
            byte[] opCodeBuf = new byte[2];
            int paramLenSpace = 2;
            // Example: paramLen 5 gives totalLen 2 + 2 + 5 = 9 and a 13-byte frame.
            int totalLen = opCodeBuf.length + paramLenSpace + packet.paramLen;
            // The 4 extra bytes are the 3 header bytes and the 1 end byte.
            dataBuf = new byte[4 + totalLen];
            //存放正式的包
            byte[] prepareBytes = new byte[totalLen];
            Arrays.fill(opCodeBuf, (byte) 0x00);
            // Bit 7 of the first opcode byte marks a type 1 packet and bit 6 marks a response
            // request; the other bits stay zero.
            if (packet.type == 1) {
                opCodeBuf[0] |= 1 << 7;
            }
            if (packet.hasResponse == 1) {
                opCodeBuf[0] |= 1 << 6;
            }
            // Only the low 8 bits of opCode fit in the second byte.
            opCodeBuf[1] = (byte) packet.opCode;
            // The 16-bit length field carries paramLen, which excludes the opcode and length
            // fields themselves.
            byte[] paramLenBuf = ByteUtils.uint16ToBytes(packet.paramLen);
            //参数存放
            byte[] paramBuf = new byte[packet.paramLen];

            byte[] statusBuf = new byte[]{(byte) packet.status};
            byte[] opCodeSnBuf = new byte[]{(byte) packet.opCodeSn};
            //status放数据码的最前面
            if (packet.type == 1) {
                // A type 1 layout has no status byte: sn, then xmOpCode when opCode is 1, then the
                // parameter data.
                System.arraycopy(opCodeSnBuf, 0, paramBuf, index, 1);
                index += 1;
                if (packet.opCode == 1) {
                    byte[] xmOpCode = new byte[]{(byte) packet.xmOpCode};
                    System.arraycopy(xmOpCode, 0, paramBuf, index, 1);
                    index += 1;
                }

                byte[] paramData = packet.paramData;
                if (paramData != null) {
                    WatchLog.debug(TAG, "data len : " + paramData.length + " ," +
                            "index : " + index + ", paramLen : " + packet.paramLen);
                    // realParamLen is the space left after the fixed bytes. Extra trailing bytes
                    // in paramData are dropped, while a shorter array is not copied, which leaves
                    // index below paramLen and makes the method return null.
                    int realParamLen = packet.paramLen - index;
                    if (paramData.length >= realParamLen) {
                        System.arraycopy(paramData, 0, paramBuf, index, realParamLen);
                        index += realParamLen;
                    }
                }
            } else {
                // Every other type puts status first, then sn, then the optional xmOpCode and the
                // data, which matches the status byte commandToPacket counts for type 0.
                System.arraycopy(statusBuf, 0, paramBuf, index, 1);
                index += 1;
                System.arraycopy(opCodeSnBuf, 0, paramBuf, index, 1);
                index += 1;

                if (packet.opCode == 1) {
                    byte[] xmOpCode = new byte[]{(byte) packet.xmOpCode};
                    System.arraycopy(xmOpCode, 0, paramBuf, index, 1);
                    index += 1;
                }
                byte[] paramData = packet.paramData;
                if (paramData != null) {
                    int realParamLen = packet.paramLen - index;
                    System.arraycopy(paramData, 0, paramBuf, index, realParamLen);
                    index += realParamLen;
                }
            }
            // The bytes written must add up exactly to paramLen. For example, paramLen 5 with null
            // paramData stops index at 2 and makes the method return null instead of sending a
            // padded frame.
            if (index == packet.paramLen) {
                index = 0;
                System.arraycopy(opCodeBuf, 0, prepareBytes, index, 2);
                index += 2;
                System.arraycopy(paramLenBuf, 0, prepareBytes, index, 2);
                index += 2;
                System.arraycopy(paramBuf, 0, prepareBytes, index, packet.paramLen);
            } else {
                WatchLog.error(TAG, "param data is error. index : " + index + ", paramLen : " + packet.paramLen);
                return null;
            }

            index = 0;
            // Only the first three bytes of the header array are copied into the frame.
            byte[] header = PayloadBuffer.MAGIC_HEADER;
            byte[] endBuf = new byte[]{(byte) 0xef};

            System.arraycopy(header, 0, dataBuf, index, 3);
            index += 3;
            System.arraycopy(prepareBytes, 0, dataBuf, index, prepareBytes.length);
            index += prepareBytes.length;
            // The end byte lands at index 3 + totalLen, which is the last slot of dataBuf.
            System.arraycopy(endBuf, 0, dataBuf, index, endBuf.length);
            ByteBuffer wrapInfo = ByteBuffer.wrap(dataBuf);
            wrapInfo.order(ByteOrder.BIG_ENDIAN);
            dataBuf = wrapInfo.array();
        }
        return dataBuf;
    }

    /**
     * 首字节 + TLV 列表
     * LEN, TYPE, VALUE
     */
    public static void parseSysInfo(SysInfoResponse resp, BasePacket packet) {
        // The payload is one function byte followed by a TLV list; a null or empty payload, or one
        // of only one byte, leaves resp untouched, so function is set only when TLV bytes follow.
        byte[] data = packet.paramData;
        if (data != null && data.length > 0) {
            byte function = data[0];
            if (data.length > 1) {
                byte[] tlvData = new byte[data.length - 1];
                System.arraycopy(data, 1, tlvData, 0, tlvData.length);
                resp.function = function;
                resp.attrs = parseTlvList(tlvData);
            }
        }
    }

    /**
     * 解析TLV数据
     * LEN TYPE VALUE |LEN TYPE VALUE| .... |LEN TYPE VALUE|
     * 解析出来数据放到 DeviceInfo 中
     *
     * @param device     device
     * @param info       info
     * @param packet     packet
     */
    public static void parseTargetInfo(BluetoothDevice device, DeviceInfo info, BasePacket packet) {
        // Fields are written into info as each entry is read, so a later abort keeps the fields
        // set before it.
        byte[] data = packet.paramData;
        if (data == null || data.length <= 0) {
            WatchLog.warn(TAG, "-parseTargetInfo- >> end ....... =" + info);
            return;
        }

        int dataLen = data.length;
        int index = 0;
        // Each step needs at least the length and type bytes; a single trailing byte ends the
        // loop.
        while (index + 2 <= dataLen) {
            //TLV 第一位是L
            int iDataLen = ByteUtils.unsigned(data[index]);
            // The limit defaults to 530 but is read again from the registry for each entry, so
            // registry changes made while parsing, such as those made by type 13, apply to later
            // entries. Since L is one unsigned byte (0–255), the upper check only cuts off entries
            // when the registry limit is 255 or lower.
            int maxMtu = 530;
            DeviceStatus deviceState = DeviceRegistry.getInstance().getEntry(device);
            if (deviceState != null) {
                maxMtu = deviceState.maxCommunicationMtu;
            }
            // A zero length or one at the limit aborts the whole parse, and the closing log at the
            // end is then not written.
            if (iDataLen <= 0 || iDataLen >= maxMtu) {
                WatchLog.error(TAG, String.format(Locale.getDefault(), "parseTargetInfo :: data length[%d] over " +
                        "MAX_COMMUNICATION_MTU[%d], cast away", iDataLen, maxMtu));
                return;
            }

            //pos 是T
            int type = 0xff & data[index + 1];
            // The value length is L minus the type byte.
            byte[] dataBuf = new byte[iDataLen - 1];
            //数据为空则跳过, 当前要取的数据超过 dataLen 表示的范围则认为废弃这个包
            if ((dataBuf.length <= 0) || ((index + 2 + dataBuf.length) > dataLen)) {
                // L = 1 means a type with no value; both header bytes are skipped and parsing goes
                // on.
                if (dataBuf.length == 0) {
                    WatchLog.warn(TAG, "-parseTargetInfo- dataBuf is empty.");
                    index += 2;
                } else {
                    // A value that would run past the payload end aborts the whole parse.
                    WatchLog.warn(TAG, "-parseTargetInfo- over limit.");
                    return;
                }
            } else {
                System.arraycopy(data, index + 2, dataBuf, 0, dataBuf.length);
                //指向下一个 TLV
                index += 2 + dataBuf.length;
                WatchLog.debug(TAG, "-parseTargetInfo- : type= " + type + "\t data=" + ByteUtils.toHex(dataBuf));
                // dataBuf holds at least one byte in this branch, so cases that read dataBuf[0]
                // need no length check. Types 15 and 22–30, and any type above 31, reach the
                // default branch.
                switch (type) {
                    case 0: {
                        // The high and low nibbles of the first byte become major and minor, so
                        // 0x23 gives "V_2.3".
                        info.shortVersion = "V_"
                                + ((dataBuf[0] >> 4) & 0x0F)
                                + "." + (dataBuf[0] & 0x0F);
                        WatchLog.info(TAG, "-parseTargetInfo- >> version : " + info.versionCode + ", name : " + info.versionName);
                        break;
                    }
                    case 1: {
                        // Needs at least 3 bytes: status as unsigned, mode and level as signed
                        // bytes; a fourth byte, if present, sets supportVolumeSync from bit 0 and
                        // overwrites any earlier value.
                        if (dataBuf.length >= 3) {
                            WatchLog.info(TAG, "-parseTargetInfo- >> powerup sys info : " + ByteUtils.toHex(dataBuf));
                            info.powerUpStatus = (dataBuf[0] & 0xff);
                            info.powerUpMode = dataBuf[1];
                            info.powerUpLevel = dataBuf[2];
                            if (dataBuf.length > 3) {
                                info.supportVolumeSync = (dataBuf[3] & 0x01) == 1;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // The first 6 bytes are the EDR MAC; profile and status are read only when
                        // 8 or more bytes are present.
                        if (dataBuf.length >= 6) {
                            byte[] addr = new byte[6];
                            System.arraycopy(dataBuf, 0, addr, 0, 6);
                            //Edr address
                            info.edrAddress = formatMacAddress(addr);
                            if (dataBuf.length >= 8) {
                                info.edrProfile = dataBuf[6];
                                info.edrStatus = dataBuf[7];
                            }
                            WatchLog.info(TAG, "-parseTargetInfo- >> edr address=" + info.edrAddress + "\t" +
                                    "profile=" + info.edrProfile + "\t" +
                                    "edr connect status =" + info.edrStatus);
                        }
                        break;
                    }
                    case 3: {
                        //首字节是 platform, 后面是 license 字符串
                        if (dataBuf.length > 8) {
                            // Needs more than 8 bytes; byte 0 is the platform and the rest is
                            // decoded with the platform default charset.
                            info.platform = dataBuf[0];
                            String name = null;
                            try {
                                name = new String(dataBuf, 1, dataBuf.length - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            info.license = name;
                            WatchLog.info(TAG, "-parseTargetInfo- >> platform =" + info.platform
                                    + "\tlicense=" + info.license);
                        }
                        break;
                    }
                    case 4: {
                        // Needs 5 bytes: a 4-byte function mask from ByteUtils.bytesToInt, then
                        // the current function byte.
                        if (dataBuf.length >= 5) {
                            byte[] maskBytes = new byte[4];
                            System.arraycopy(dataBuf, 0, maskBytes, 0, 4);

                            info.functionMask = ByteUtils.bytesToInt(maskBytes);
                            info.curFunction = dataBuf[4];
                            if (dataBuf.length > 5) {
                                // An optional sixth byte holds flags in bits 0–3: offline display,
                                // USB, SD0 and SD1.
                                boolean showOffline = (dataBuf[5] & 0x01) == 1;
                                boolean supportUsb = (dataBuf[5] & 0x02) == 2;
                                boolean supportSd0 = (dataBuf[5] & 0x04) == 4;
                                boolean supportSd1 = (dataBuf[5] & 0x08) == 8;

                                info.showOffline = showOffline;
                                info.supportUsb = supportUsb;
                                info.supportSd0 = supportSd0;
                                info.supportSd1 = supportSd1;
                            }
                            WatchLog.info(TAG, "-parseTargetInfo- >> functionMask =" + String.format("%02x", info.functionMask)
                                    + ", CurFunction = " + info.curFunction
                                    + ", showOffline = " + info.showOffline
                                    + ", supportUsb = " + info.supportUsb
                                    + ", supportSd0 = " + info.supportSd0
                                    + ", supportSd1 = " + info.supportSd1
                            );
                        }
                        break;
                    }
                    case 5: {
                        if (dataBuf.length >= 2) {
                            int versionCode = ByteUtils.toUint16(dataBuf[0], dataBuf[1]);
                            String softVerName = "V_" +
                                    ((versionCode >> 0xc) & 0x0f) + "." +
                                    ((versionCode >> 8) & 0x0f) + "." +
                                    ((versionCode >> 4) & 0x0f) + "." +
                                    (versionCode & 0x0f);
                            info.versionCode = versionCode;
                            info.versionName = softVerName;
                            WatchLog.info(TAG, "-parseTargetInfo- >> firmware version =" + versionCode + "\t" +
                                    "softVerName=" + info.versionName);
                        }
                        break;
                    }
                    case 6: {
                        info.sdkType = dataBuf[0] & 0xff;
                        // This depends on order: if a type 1 entry already set supportVolumeSync
                        // to true, it stays true; otherwise only SDK types 2 and 4 turn it on.
                        if (!info.supportVolumeSync) {
                            if (info.sdkType == 0x02 || info.sdkType == 0x04) {
                                info.supportVolumeSync = true;
                            } else {
                                info.supportVolumeSync = false;
                            }
                        }

                        WatchLog.info(TAG, "-parseTargetInfo- >> SdkType =" + info.sdkType
                                + "\tisSupportVolumeSync=" + info.supportVolumeSync);
                        break;
                    }
                    case 7: {
                        // A 2-byte value is a binary version whose four nibbles each become one
                        // part of the name.
                        if (dataBuf.length == 2) {
                            byte[] byteStart = ByteUtils.byteToBitsMsb(dataBuf[0]);
                            byte[] byteEnd = ByteUtils.byteToBitsMsb(dataBuf[1]);

                            // Elements 0–3 of nibbleBits are never written and stay zero, so each
                            // parse reads only the four copied elements and gives 0–15.
                            byte[] nibbleBits = new byte[8];
                            System.arraycopy(byteStart, 0, nibbleBits, 4, 4);
                            int uBootMajor = binaryBytesToInt(nibbleBits);

                            System.arraycopy(byteStart, 4, nibbleBits, 4, 4);
                            int uBootMinor = binaryBytesToInt(nibbleBits);

                            System.arraycopy(byteEnd, 0, nibbleBits, 4, 4);
                            int uBootRevise = binaryBytesToInt(nibbleBits);

                            System.arraycopy(byteEnd, 4, nibbleBits, 4, 4);
                            int uBootSecondRevise = binaryBytesToInt(nibbleBits);
                            info.ubootVersionName = uBootMajor + "." + uBootMinor + "." + uBootRevise + "." + uBootSecondRevise;
                            // The code keeps both raw bytes, combined by ByteUtils.toUint16.
                            info.ubootVersionCode = ByteUtils.toUint16(dataBuf[0], dataBuf[1]);
                        } else {
                            // Any other length is text: 'V' and 'v' are stripped, and the result
                            // is kept as the name.
                            String strUBootVer = new String(dataBuf);
                            strUBootVer = strUBootVer.replace("V", "");
                            strUBootVer = strUBootVer.replace("v", "");
                            info.ubootVersionName = strUBootVer;

                            // With the dots removed, the first four characters go as two pairs to
                            // ByteUtils.hexPairToByte; fewer than four characters leave
                            // ubootVersionCode unchanged.
                            strUBootVer = strUBootVer.replace(".", "");
                            char[] uBootVerChar = strUBootVer.toCharArray();
                            if (uBootVerChar.length >= 4) {
                                info.ubootVersionCode = ByteUtils.toUint16(
                                        ByteUtils.hexPairToByte(uBootVerChar[0], uBootVerChar[1]),
                                        ByteUtils.hexPairToByte(uBootVerChar[2], uBootVerChar[3])
                                );
                            }
                        }
                        WatchLog.info(TAG, "-parseTargetInfo- >> uboot version : " + info.ubootVersionCode + ", name : " + info.ubootVersionName);
                        break;
                    }
                    case 8: {
                        // Each of the three bytes is optional after the first; double backup and
                        // bootloader are true only for a byte equal to 1.
                        info.supportDoubleBackup = (dataBuf[0] & 0xff) == 1;
                        if (dataBuf.length >= 2) {
                            info.needBootLoader = (dataBuf[1] & 0xff) == 1;
                            if (dataBuf.length >= 3) {
                                info.singleBackupOtaWay = dataBuf[2] & 0xff;
                            }
                        }

                        WatchLog.info(TAG, "-parseTargetInfo- >> SupportDoubleBackup =" + info.supportDoubleBackup
                                + ", needBootLoader = " + info.needBootLoader
                                + ", SingleBackupOtaWay = " + info.singleBackupOtaWay);
                        break;
                    }
                    case 9: {
                        // Flags are stored as unsigned bytes; requestOtaFlag and otaExtraFlag keep
                        // their old values when the value is shorter.
                        info.mandatoryUpgradeFlag = dataBuf[0] & 0xff;
                        if (dataBuf.length >= 2) {
                            info.requestOtaFlag = dataBuf[1] & 0xff;
                            if (dataBuf.length >= 3) {
                                info.otaExtraFlag = dataBuf[2] & 0xff;
                            }
                        }
                        WatchLog.info(TAG, "-parseTargetInfo- >> MandatoryUpgradeFla =" + info.mandatoryUpgradeFlag +
                                "\tRequestOtaFlag=" + info.requestOtaFlag);
                        break;
                    }
                    case 10: {
                        if (dataBuf.length >= 4) {
                            // Vendor and product IDs take two bytes each, so the value needs 4
                            // bytes.
                            info.vid = ByteUtils.toUint16(dataBuf[0], dataBuf[1]);
                            info.pid = ByteUtils.toUint16(dataBuf[2], dataBuf[3]);
                            WatchLog.info(TAG, "-parseTargetInfo- >> vid : " + info.vid
                                    + ", pid : " + info.pid
                            );
                        }
                        break;
                    }
                    case 11: {
                        String strAuthKey = null;
                        try {
                            strAuthKey = new String(dataBuf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.authKey = strAuthKey;
                        // The key itself is never logged, only a mask or null.
                        WatchLog.info(TAG, "-parseTargetInfo- >> AuthKey =" + (info.authKey != null ? "***" : null));
                        break;
                    }
                    case 12: {
                        String strProjectCode = null;
                        try {
                            strProjectCode = new String(dataBuf);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        info.projectCode = strProjectCode;
                        WatchLog.info(TAG, "-parseTargetInfo- >> projectCode =" + info.projectCode);
                        break;
                    }
                    case 13: {
                        // Needs 4 bytes: the device's send MTU, then its receive MTU.
                        if (dataBuf.length >= 4) {
                            int sendMtu = ByteUtils.toUint16(dataBuf[0], dataBuf[1]);
                            int recvMtu = ByteUtils.toUint16(dataBuf[2], dataBuf[3]);
                            WatchLog.info(TAG, "-parseTargetInfo- >> " +
                                    " sendMtu =" + sendMtu +
                                    ", recvMtu = " + recvMtu
                            );

                            //设置当前MCU的MTU
                            if (sendMtu > 0) {
                                DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
                                DeviceStatus deviceItem = deviceRegistry.getEntry(device);
                                if (deviceItem == null) {
                                    deviceItem = new DeviceStatus();
                                }
                                // The device's send MTU is the largest size this side will
                                // receive, so it is stored as maxReceiveMtu, and an entry is
                                // created when the device has none.
                                deviceItem.maxReceiveMtu = sendMtu;
                                deviceRegistry.putEntry(device, deviceItem);
                            }
                            // A zero value is ignored and keeps the current registry value.
                            if (recvMtu > 0) {
                                DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
                                deviceRegistry.setCommunicationMtu(device, recvMtu);
                            }
                        }
                        break;
                    }
                    case 14: {
                        info.allowConnectFlag = dataBuf[0] & 0xff;

                        WatchLog.info(TAG, "-parseTargetInfo- >>  AllowConnectFlag =" + info.allowConnectFlag);
                        break;
                    }
                    case 16: {
                        info.customVersion = new String(dataBuf);
                        break;
                    }
                    case 17: {
                        // Byte 0 equal to 1 marks BLE-only; bytes 1–6 give the BLE MAC only when
                        // at least 7 bytes are present.
                        info.bleOnly = (dataBuf[0] == 1);

                        if (dataBuf.length > 6) {
                            byte[] addr = new byte[6];
                            System.arraycopy(dataBuf, 1, addr, 0, 6);
                            //Ble address
                            info.bleAddress = formatMacAddress(addr);
                        }
                        WatchLog.info(TAG, "-parseTargetInfo- >>  " +
                                "isBleOnly =" + info.bleOnly +
                                ", ble address = " + info.bleAddress
                        );
                        break;
                    }
                    case 18: {
                        // The low nibble equal to 1 means supported and the high nibble is the
                        // status, so 0x21 gives support true, status 2.
                        info.emitterSupport = (dataBuf[0] & 0x0f) == 0x01;
                        info.emitterStatus = dataBuf[0] >> 4 & 0x0f;

                        WatchLog.info(TAG, "-parseTargetInfo- >>  EmitterStatus =" + info.emitterStatus
                                + ", EmitterSupport = " + info.emitterSupport
                        );
                        break;
                    }
                    case 19: {
                        // Bits 0 through 6 of the first byte each map to one capability flag; bit
                        // 7 is not read.
                        info.supportMd5 = (dataBuf[0] & 0x01) == 0x01;
                        info.gameMode = (dataBuf[0] >> 1 & 0x01) == 0x01;
                        info.supportSearchDevice = (dataBuf[0] >> 2 & 0x01) == 0x01;
                        info.supportSoundCard = (dataBuf[0] >> 3 & 0x01) == 0x01;
                        info.banEq = (dataBuf[0] >> 4 & 0x01) == 0x01;
                        info.supportExternalFlashTransfer = (dataBuf[0] >> 5 & 0x01) == 0x01;
                        info.supportAnc = (dataBuf[0] >> 6 & 0x01) == 0x01;

                        WatchLog.info(TAG, "-parseTargetInfo- >>  SupportMD5 =" + info.supportMd5
                                + ", GameMode = " + info.gameMode
                                + ", SupportSearchDevice = " + info.supportSearchDevice
                                + ", SupportSoundCard = " + info.supportSoundCard
                                + ", BanEq = " + info.banEq
                                + ", SupportExternalFlashTransfer = " + info.supportExternalFlashTransfer
                                + ", SupportAnc = " + info.supportAnc
                        );
                        break;
                    }
                    case 20: {
                        // The value is read and skipped so parsing continues with the next entry.
                        break;
                    }
                    case 21: {
                        WatchLog.info(TAG, "transferFlag = " + ByteUtils.toHex(dataBuf));
                        // The whole value goes to ByteUtils.bytesToInt, and bits 0 and 1 of the
                        // result give the two transfer flags.
                        int transferFlag = ByteUtils.bytesToInt(dataBuf);
                        info.supportFirstTransfer = (transferFlag & 0x00000001) == 0x00000001;
                        info.supportSecondTransfer = (transferFlag & 0x00000002) == 0x00000002;
                        break;
                    }
                    case 31: {
                        try {
                            info.customVersionMsg = new String(dataBuf);
                            WatchLog.info(TAG, "-parseTargetInfo- >>  CustomVersionMsg =" + info.customVersionMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        //未定义的类型, 停止解析
                        return;
                    }
                }
            }
        }
        // Reached only when fewer than two bytes remain, so any abort above skips this log.
        WatchLog.warn(TAG, "-parseTargetInfo- >> end ....... =" + info);
    }
}
