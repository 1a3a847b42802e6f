/*
 * Error value with a main code, a sub-code, the opCode of the failed command and a message. The
 * constructor sets only the code and the message, so subCode and opCode stay 0 until assigned.
 */
package c.c.e.packet.model;

/**
 * Error value passed to onParseError, DeviceEventListener.onError and CommandCallback.onError.
 */
public class BaseError{
    public int code = 0;
    public int subCode;
    public int opCode;
    public String message;

    public BaseError (int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
