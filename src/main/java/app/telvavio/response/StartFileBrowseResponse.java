/*
 * Response carrying the total file count for a browse session; toString prints the count right
 * after its label.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

public class StartFileBrowseResponse extends CommonResponse {
    public int totalFile;

    @Override
    public String toString() {
        return "StartFileBrowseResponse{" +
                "totalFile" + totalFile +
                '}';
    }
}
