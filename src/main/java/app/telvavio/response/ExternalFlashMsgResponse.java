/*
 * Holder for external flash and watch details reported by the device: flash and block sizes, file
 * system figures, matching version strings, a version code, screen size and a receive MTU. Fields
 * are public and filled from outside. toString lists them, printing matchVersions with
 * Arrays.toString so a null array shows as "null", and appends the base class text.
 */
package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

import java.util.Arrays;

public class ExternalFlashMsgResponse extends CommonResponse {
    public int flashSize;
    public int system;
    public int blockSize;
    public int sysStatus;
    public int cluster;
    public int fatSize;
    public String[] matchVersions;
    public int watchVersionCode;
    public int screenWidth;
    public int screenHeight;
    public int receiveMtu;

    @Override
    public String toString() {
        return "ExternalFlashMsgResponse{" +
                "flashSize=" + flashSize +
                ", system=" + system +
                ", blockSize=" + blockSize +
                ", sysStatus=" + sysStatus +
                ", cluster=" + cluster +
                ", fatSize=" + fatSize +
                ", matchVersions=" + Arrays.toString(matchVersions) +
                ", watchVersionCode=" + watchVersionCode +
                ", blockSize=" + blockSize +
                ", receiveMtu=" + receiveMtu +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                '}' + " " + super.toString();
    }
}
