/*
 * Moves files to the trash through java.awt.Desktop and reports whether the desktop supports that
 * action.
 */
package net.selvotro.feather;

import java.awt.Desktop;
import java.io.File;

public class DesktopTrash implements TrashStrategy {
  @Override
  public boolean moveToTrash(File path) {
    return Desktop.getDesktop().moveToTrash(path);
  }

  @Override
  public boolean isTrashSupported() {
    // True only when Desktop is available and the move-to-trash action is supported.
    return Desktop.isDesktopSupported()
        && Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH);
  }
}
