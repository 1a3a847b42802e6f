/*
 * Holds one file or folder record: whether it is a file, the unicode flag, cluster, fileNum,
 * devIndex and name. toString lists every field.
 */
package app.sdcard.model;

/**
 * 文件结构数据模型。
 */
public class FileStruct {

    public boolean isFile;
    public boolean unicode;
    public int cluster;
    /**
     * 文件序号。
     */
    public short fileNum;
    public byte devIndex;
    public String name;

    @Override
    public String toString() {
        return "FileStruct{" +
                "file=" + isFile +
                ", unicode=" + unicode +
                ", cluster=" + cluster +
                ", fileNum=" + fileNum +
                ", devIndex=" + devIndex +
                ", name='" + name + '\'' +
                '}';
    }
}
