/*
 * Folder node of the file tree: it holds child entries, clears them recursively, and answers
 * checked queries from its own flag or from all descendants.
 */
package app.sdcard.model;

import java.util.ArrayList;
import java.util.List;

public class FolderEntry extends FileEntry {

    public List<FileEntry> children = new ArrayList<>();

    @Override
    public void clear() {
        // Children are cleared first, so nested folders empty their own lists before this list is
        // emptied.
        for (FileEntry file : children) {
            file.clear();
        }
        children.clear();
    }

    @Override
    public int count() {
        // Direct children plus one for the folder itself, so three children give 4; grandchildren
        // are not counted.
        return children.size() + 1;
    }

    @Override
    public boolean isChecked(boolean recursive) {
        if (!recursive) {
            return checked;
        }

        // With recursive set, every descendant must report checked, and an empty folder counts as
        // checked.
        for (FileEntry child : children) {
            if (!child.isChecked(recursive)) {
                return false;
            }
        }

        return true;
    }

    public int childCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * 获取子文件的结构体数据。
     */
    public List<FileStruct> getFileStructs() {
        List<FileStruct> structs = new ArrayList<>();
        // Returns one struct per child in list order, so a child whose struct is unset adds null.
        for (FileEntry file : children) {
            structs.add(file.struct);
        }

        return structs;
    }

}
