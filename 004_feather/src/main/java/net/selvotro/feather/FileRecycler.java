/*
 * Contract for moving a file to a trash, with three implementations listed in a fixed order.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;

public interface FileRecycler {

    FileRecycler[] RECYCLERS = new FileRecycler[]{new TrashFileHandler(), new JnaTrashRecycler(), new WindowsRecycler()};

    boolean recycle(File file) throws IOException;

    boolean isAvailable();
}
