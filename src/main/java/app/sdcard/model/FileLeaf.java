package app.sdcard.model;

public class FileLeaf extends FileEntry {

    @Override
    public int count() {
        return 0;
    }

    /**
     * A leaf always reports checked, whatever its checked flag or imp.
     */
    @Override
    public boolean isChecked(boolean imp) {
        return true;
    }

}
