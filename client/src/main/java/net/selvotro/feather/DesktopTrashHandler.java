package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;

public class DesktopTrashHandler implements FileAcceptor {

    @Override
    public boolean accepts(File file) {
        // Check isSupported() first, since Desktop throws when the desktop or the trash action is
        // unsupported.
        return Desktop.getDesktop().moveToTrash(file);
    }

    @Override
    public boolean isSupported() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
    }
}
