/*
 * Moves a file to the trash through java.awt.Desktop, and is supported only when the desktop
 * reports the MOVE_TO_TRASH action.
 */
package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;

public class DesktopTrash implements TrashStrategy {
    @Override
    public boolean moveToTrash(File file) {
        return Desktop.getDesktop().moveToTrash(file);
    }

    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
    }

}
