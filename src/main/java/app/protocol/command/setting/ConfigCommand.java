/*
 * Declares command code 39 and the parameter bodies it can send, each starting with a selector
 * byte. ConfigPayload.toBytes always returns encodeBody, so subclasses change the wire form only
 * by overriding encodeBody. The base writes the selector alone, ConfigValue adds the int bytes,
 * and ConfigValueWithFlag adds one more flag byte. The reply type is ConfigBase, and ConfigFlagOn
 * is a reply subtype that carries a boolean.
 */
package app.protocol.command.setting;

import c.c.e.packet.model.BaseParameter;
import c.c.e.packet.model.CommandWithParamAndResponse;
import c.c.e.packet.model.CommonResponse;
import app.bluetooth.util.ByteUtils;

import java.nio.ByteBuffer;

public class ConfigCommand extends CommandWithParamAndResponse<ConfigCommand.ConfigPayload, ConfigCommand.ConfigBase> {
    public ConfigCommand(ConfigPayload requestPacketParam) {
        super(39, ConfigCommand.class.getSimpleName(), requestPacketParam);
    }

    public static class ConfigFlagOn extends ConfigBase {
        public boolean enabled;

        public ConfigFlagOn(boolean enabled) {
            super((byte) 0);
            this.enabled = enabled;
        }
    }

    public static class ConfigBase extends CommonResponse {
        public ConfigBase(byte selector) {
        }
    }

    /**
     * Uses selector 1 with an int value, which encodes exactly like ConfigTimeSetting.
     */
    public static class ConfigValueSetting extends ConfigValue {

        public ConfigValueSetting(int value) {
            super((byte) 1, value);
        }
    }

    public static class ConfigTimeSetting extends ConfigValue {

        public ConfigTimeSetting(int value) {
            super((byte) 1, value);
        }
    }

    public static class ConfigValueWithFlag extends ConfigValue {

        public boolean flagValue;

        public ConfigValueWithFlag(int value, boolean flag) {
            super((byte) 0, value);
            this.flagValue = flag;
        }

        @Override
        public byte[] encodeBody() {
            // Takes the 5-byte ConfigValue body and adds a flag byte of 1 or 0, so body
            // [0,b1,b2,b3,b4] with flag true becomes [0,b1,b2,b3,b4,1].
            return ByteBuffer.allocate(6).put(super.encodeBody()).put(this.flagValue ? (byte) 1 : 0).array();
        }
    }

    public static class ConfigValue extends ConfigPayload {

        public int intValue;

        /**
         * The selector is this command's first payload byte, not the packet code 39.
         */
        public ConfigValue(byte selector, int intValue) {
            super(selector);
            this.intValue = intValue;
        }

        @Override
        public byte[] encodeBody() {
            byte[] bytes = ByteUtils.intToBytes(this.intValue);
            // The selector goes first, then the bytes ByteUtils.intToBytes gives for intValue;
            // array() returns the whole 5-byte buffer.
            return ByteBuffer.allocate(5).put(ByteBuffer.allocate(1).put(selector).array()).put(bytes).array();
        }
    }

    public static class ConfigPayload extends BaseParameter {
        public byte selector;

        public ConfigPayload(byte selector) {
            this.selector = selector;
        }

        @Override
        public byte[] toBytes() {
            // Delegates here, so subclasses need to override only encodeBody.
            return encodeBody();
        }

        public byte[] encodeBody() {
            return ByteBuffer.allocate(1).put(selector).array();
        }
    }
}
