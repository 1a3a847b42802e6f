package app.sdcard.model;

public class FileLeaf extends FileEntry {

    @Override
    public int count() {
        return 0;
    }

    /**
     * A leaf always reports checked, whatever its checked flag or recursive.
     */
    @Override
    public boolean isChecked(boolean recursive) {
        return true;
    }

}
