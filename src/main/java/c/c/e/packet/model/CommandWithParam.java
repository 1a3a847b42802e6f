/*
 * Command that carries a typed parameter and is marked type 1; its toString shows only the
 * parameter, not the base fields.
 */
package c.c.e.packet.model;

public class CommandWithParam<P extends BaseParameter> extends CommandBase {

    public P param;

    public CommandWithParam(int opCode, String name, P param) {
        super(opCode, name);
        this.type = 1;
        this.param = param;
    }

    @Override
    public String toString() {
        return "CommandWithParam{" +
                "param=" + param +
                '}';
    }
}
