/*
 * Delegates encoding to the wrapped PathData, so the bytes sent are exactly what PathData.toBytes
 * returns.
 */
package app.sdk.protocol.packet.parameter;

import c.c.e.packet.model.BaseParameter;
import app.bluetooth.util.ByteUtils;
import app.sdcard.model.PathData;

public class StartFileBrowseParam extends BaseParameter {
    public PathData pathData;

    public StartFileBrowseParam(PathData pathData) {
        this.pathData = pathData;
    }

    @Override
    public byte[] toBytes() {
        // A null pathData throws here, while toString handles null by printing an empty value.
        return pathData.toBytes();
    }

    @Override
    public String toString() {
        return "StartFileBrowseParam{" +
                "pathData=" + (pathData != null ?ByteUtils.toHexLength(pathData.toBytes(),pathData.toBytes().length) : "") +
                '}';
    }
}
