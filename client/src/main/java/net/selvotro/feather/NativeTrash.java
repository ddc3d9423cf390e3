/*
 * Moves files to the trash through the JNA FileUtils instance, and reports itself unsupported on
 * Windows.
 */
package net.selvotro.feather;

import com.sun.jna.platform.FileUtils;

import java.io.File;

import lombok.SneakyThrows;

public class NativeTrash implements TrashStrategy {
  @Override
  @SneakyThrows
  public boolean moveToTrash(File path) {
    FileUtils.getInstance().moveToTrash(new File[] {path});
    return true;
  }

  @Override
  public boolean isTrashSupported() {
    return FileUtils.getInstance().hasTrash() && !DesktopHelper.isWindows();
  }
}
