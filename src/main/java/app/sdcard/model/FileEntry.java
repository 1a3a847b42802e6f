package app.sdcard.model;

/**
 * 数据模型基类。
 */
public abstract class FileEntry {

    public FileStruct struct;
    public boolean checked;
    /**
     * 所处层级。
     */
    public int depth = 0;
    public FileEntry parent;

    public abstract int count();

    /**
     * The base ignores recursive and returns only this entry's own checked flag.
     */
    public boolean isChecked(boolean recursive) {
        return checked;
    }

    public void clear() {
    }

}
