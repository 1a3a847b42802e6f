/*
 * Response holding a single int mask, which toString prints in decimal.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

public class GetTargetFeatureMapResponse extends CommonResponse {
    public int mask;
    @Override
    public String toString() {
        return "GetTargetFeatureMapResponse{" +
                "mask=" + mask +
                '}';
    }
}
