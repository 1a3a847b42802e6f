// Stand-in for the resource-pack tool of the JieLi FAT file-system library (com.jieli.jl_fatfs),
// which no registry serves: a native handle that is created and destroyed.
package com.jieli.jl_fatfs.tool;

public class PackResFormat {
    /**
     * Native handle; 0 when destroyed.
     */
    public long a;

    public void libDestroy(long handle) {
        if (handle == a) {
            a = 0L;
        }
    }
}
