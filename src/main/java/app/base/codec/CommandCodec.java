/*
 * Holds a static table from opcode to the command class that the device may send with that opcode.
 * The table is filled once when the class loads, and it is never changed in this file afterwards.
 * getCommandMap returns that same map object, so every caller shares one table.
 */
package app.base.codec;

import app.ble.rcsp.packet.command.setting.ModeCommand;
import app.protocol.command.ChannelCommand;
import app.protocol.command.HeartbeatCommand;
import app.protocol.command.LocationCommand;
import app.protocol.command.ReadBlockCommand;
import app.protocol.command.StatusCommand;
import app.protocol.command.flag.SetFlagRequest;
import app.protocol.command.query.QueryCommand;
import app.protocol.command.reset.ResetAck;
import app.protocol.command.reset.ResetCommand;
import app.protocol.command.setting.ClearCommand;
import app.protocol.command.setting.ConfigCommand;
import app.protocol.command.setting.DeviceInfoCommand;
import app.protocol.command.setting.FileNameCommand;
import app.protocol.command.setting.LevelCommand;
import app.protocol.command.setting.LightCommand;
import app.protocol.command.setting.PingCommand;
import app.protocol.command.setting.ScheduleCommand;
import app.protocol.command.setting.SyncCommand;
import app.protocol.command.setting.VolumeCommand;
import app.sdk.protocol.packet.command.call.PhoneCallCommand;
import app.sdk.protocol.packet.command.sys.AttrUploadCommand;
import app.sdk.protocol.packet.command.sys.SysInfoCommand;
import app.sdk.protocol.packet.command.sys.UpdateSysInfoCommand;
import app.sdk.protocol.packet.command.target.NotifyWayCommand;
import app.sdk.protocol.packet.command.target.TargetInfoCommand;
import app.sdk.protocol.packet.command.transfer.FileTransferCommand;
import c.c.e.packet.model.CommandBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The commands the device may send, by opcode, as the decoders build them from a device-initiated
 * packet.
 */
public class CommandCodec {
    /**
     * The key is the opcode as an int, from 1 to 255 in this table. A lookup for an opcode that is
     * not listed returns null. Class initialisation finishes the static block before any reader
     * can see the map.
     */
    public static final Map<Integer, Class<? extends CommandBase>> COMMANDS = new HashMap<>();

    static {
        COMMANDS.put(1, SetFlagRequest.class);
        COMMANDS.put(2, NotifyWayCommand.class);
        COMMANDS.put(3, TargetInfoCommand.class);
        COMMANDS.put(6, HeartbeatCommand.class);
        COMMANDS.put(7, SysInfoCommand.class);
        COMMANDS.put(8, AttrUploadCommand.class);
        COMMANDS.put(9, UpdateSysInfoCommand.class);
        COMMANDS.put(10, PhoneCallCommand.class);
        COMMANDS.put(11, StatusCommand.class);
        COMMANDS.put(12, VolumeCommand.class);
        COMMANDS.put(13, LightCommand.class);
        COMMANDS.put(14, ChannelCommand.class);
        COMMANDS.put(15, ClearCommand.class);
        COMMANDS.put(16, PingCommand.class);
        // Opcode 17 maps to CommandBase itself, not to a subclass.
        COMMANDS.put(17, CommandBase.class);
        COMMANDS.put(26, ResetCommand.class);
        COMMANDS.put(27, ScheduleCommand.class);
        COMMANDS.put(28, LevelCommand.class);
        COMMANDS.put(29, DeviceInfoCommand.class);
        COMMANDS.put(30, SyncCommand.class);
        COMMANDS.put(32, FileNameCommand.class);
        // 37 is the same opcode that ModeCommand passes to its super constructor.
        COMMANDS.put(37, ModeCommand.class);
        COMMANDS.put(38, ReadBlockCommand.class);
        COMMANDS.put(39, ConfigCommand.class);
        // The table has gaps: 18 to 25, 31, 33 to 36 and 40 to 160 have no entry.
        COMMANDS.put(161, FileTransferCommand.class);
        COMMANDS.put(209, LocationCommand.class);
        COMMANDS.put(214, ResetAck.class);
        COMMANDS.put(255, QueryCommand.class);
    }

    /**
     * Returns the map itself, not a copy, so a put or remove through the result changes COMMANDS
     * for every user.
     */
    public static Map<Integer, Class<? extends CommandBase>> getCommandMap() {
        return COMMANDS;
    }
}
