/*
 * Response wrapping one int status given at construction.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

public class StatusResponse extends CommonResponse {
    public int status;
    public StatusResponse(int status) {
        this.status = status;
    }
}
