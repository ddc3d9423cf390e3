/*
 * Moves files to the system trash through java.awt.Desktop.
 */
package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;

/**
 * This handles trashing files using
 * {@link Desktop#moveToTrash(File)}.
 */
public class TrashFileHandler implements FileRecycler {

    /**
     * Desktop.getDesktop and moveToTrash throw when the platform lacks support, so callers check
     * isAvailable first.
     */
    @Override
    public boolean recycle(File file) {
        return Desktop.getDesktop().moveToTrash(file);
    }

    @Override
    public boolean isAvailable() {
        return Desktop.isDesktopSupported() &&
            Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
    }

}
