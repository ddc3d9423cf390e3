package net.selvotro.feather;

import java.io.File;

public interface FileRecycler {

    /**
     * Shared instances. WindowsRecycler here always reports unavailable.
     */
    FileRecycler[] RECYCLERS = new FileRecycler[]{new TrashFileHandler(), new JnaTrashRecycler(), new WindowsRecycler()};

    boolean recycle(File file);

    boolean isAvailable();
}
