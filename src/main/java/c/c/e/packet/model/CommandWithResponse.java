/*
 * Command that expects a typed reply and is marked type 3. Its response stays null until it is
 * set, and toString appends the base fields on a new line.
 */
package c.c.e.packet.model;

public class CommandWithResponse<R extends CommonResponse> extends CommandBase {

    public R response;

    public CommandWithResponse(int opCode, String name) {
        super(opCode, name);
        this.type = 3;
    }

    public void setResponse(R response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "CommandWithResponse{" +
                "response=" + response +
                '}' + "\n" + super.toString();
    }
}
