package c.c.e.packet.model;

/**
 * Sets type to 2, replacing the 3 set by the CommandWithResponse constructor.
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandWithResponse<R> {
    public P param;
    public R response2;
    public CommandWithParamAndResponse(int opCode, String name, P param) {
        super(opCode, name);
        this.type = 2;
        this.param = param;
    }

    /**
     * Stores into response2; the inherited response field is left untouched. The decoders also
     * write response2 directly.
     */
    @Override
    public void setResponse(R response) {
        this.response2 = response;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "opCode : " + opCode +
                "sn : " + opCodeSn +
                ", param=" + param +
                ", response=" + response2 +
                '}' + "\n" + super.toString();
    }
}
