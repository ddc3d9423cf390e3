/*
 * Lists the ways a file can be moved to the trash, each of which reports whether it works here.
 */
package net.selvotro.feather;

import java.io.File;

public interface TrashStrategy {
    /**
     * Holds one instance each of the desktop, JNA and recycle bin strategies, in that order.
     */
    TrashStrategy[] strategies = new TrashStrategy[] {new DesktopTrash(), new JnaTrash(), new RecycleBinTrash()};

    boolean moveToTrash(File file);

    boolean isSupported();
}
