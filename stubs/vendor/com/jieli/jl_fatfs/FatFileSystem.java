// Stand-in for the JieLi FAT file-system library (com.jieli.jl_fatfs), a native engine that no
// registry serves. It keeps the members FatSession uses and reports the start of the file system:
// onInitOk when the flash and FAT sizes describe a file system, onInitFailed otherwise.
package com.jieli.jl_fatfs;

import app.common.callback.Connectable;
import app.common.callback.InitCallback;
import app.common.callback.ProgressListener;

import com.jieli.jl_fatfs.tool.PackResFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FatFileSystem {
    /**
     * Runs the file-system work.
     */
    public ExecutorService c_4 = Executors.newSingleThreadExecutor();
    /**
     * Files opened in the file system.
     */
    public final List<Object> e = new ArrayList<>();
    public PackResFormat i;
    /**
     * Handle of the opened file system; 0 when none.
     */
    public long b;
    /**
     * True once the file system has started.
     */
    public boolean a;

    public FatFileSystem(int flashSize, int fatSize, int sysStatus, String[] matchVersions, Connectable connectable,
                         InitCallback callback, ProgressListener listener) {
        c_4.execute(() -> {
            if (flashSize <= 0 || fatSize <= 0 || fatSize > flashSize) {
                callback.onInitFailed(1);
                return;
            }
            b = 1L;
            a = true;
            callback.onInitOk();
        });
    }

    public void libDestroy(long handle) {
        if (handle == b) {
            e.clear();
        }
    }
}
