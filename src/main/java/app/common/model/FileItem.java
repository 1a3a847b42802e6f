/*
 * A plain holder with public fields and no logic; callers fill and read it directly.
 */
package app.common.model;

/**
 * A file or folder of the watch's storage, as handed to listing callers.
 */
public class FileItem {
    public int cluster;
    public String name;
    /**
     * "fat://" followed by the cluster.
     */
    public String path;
    public byte devIndex;
    public short fileNum;
    public boolean isFile;
    public boolean unicode;
}
