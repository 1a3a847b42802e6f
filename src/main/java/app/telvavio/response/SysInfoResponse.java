/*
 * Response holding a function byte and a list of AttrBean attributes. toString prints both and
 * appends the base class text.
 */
package app.telvavio.response;

import app.sdk.protocol.packet.bean.AttrBean;
import c.c.e.packet.model.CommonResponse;

import java.util.List;

public class SysInfoResponse extends CommonResponse {
    public byte function;
    public List<AttrBean> attrs;

    @Override
    public String toString() {
        return "SysInfoResponse{" +
                "function=" + function +
                ", attrs=" + attrs +
                '}' + " " + super.toString();
    }
}
