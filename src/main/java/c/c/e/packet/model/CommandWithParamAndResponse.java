/*
 * Command with both a typed parameter and a typed response. The constructor first receives type 3
 * from CommandWithResponse and then replaces it with 2. toString puts opCode, sequence number and
 * parameter before the parent's output.
 */
package c.c.e.packet.model;

public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandWithResponse<R> {
    public P param;
    public CommandWithParamAndResponse(int opCode, String name, P param) {
        super(opCode, name);
        this.type = 2;
        this.param = param;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "opCode : " + opCode +
                "sn : " + opCodeSn +
                ", param=" + param +
                ", response=" + response +
                '}' + "\n" + super.toString();
    }
}
