/*
 * Base of the command objects. It holds the opCode and name given at construction, and the
 * sequence number that decoders use with device and opCode to pair a reply with its request. It
 * also holds the status copied from a reply packet, and a type code that starts at 0 and is set to
 * 1, 3 or 2 by CommandWithParam, CommandWithResponse and CommandWithParamAndResponse.
 */
package c.c.e.packet.model;

public class CommandBase {
    public int opCodeSn;
    /**
     * opCode 命令Id
     */
    public int opCode;
    /**
     * 命令的名字
     */
    public String name;
    /**
     * 命令类型
     * 0：CommandBase
     * 1：CommandWithParam，或无需回复的命令
     * 2：CommandWithParamAndResponse
     * 3：CommandWithResponse
     */
    public int type;

    public int status;

    public CommandBase(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
        this.type = 0;
    }

    @Override
    public String toString() {
        return "CommandBase{" +
                "OpCodeSn=" + opCodeSn +
                ", opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
