/*
 * Builds a path under the drive root's $Recycle.Bin folder and moves the file there by renaming
 * it. It reports itself as unsupported.
 */
package net.selvotro.feather;

import java.io.File;
import java.nio.file.Paths;

import lombok.SneakyThrows;

public class RecycleBinTrash implements TrashStrategy {

  @Override
  @SneakyThrows
  public boolean moveToTrash(File path) {
    String sid = "TODO - GET USER SID";
    // The root comes from the file's absolute path, so the target stays on the same drive as the
    // file.
    String pathTemp = Paths.get(path.getAbsolutePath()).getRoot().toString();
    String recycleBinPath = pathTemp + "\\$Recycle.Bin\\" + sid;
    File targetPath = new File(recycleBinPath);

    File newLocation = new File(targetPath.getCanonicalPath(), path.getName());
    Loggers.LOGGER.info("New location: " + newLocation);

    return path.renameTo(newLocation);
  }

  @Override
  public boolean isTrashSupported() {
    // Always false, so any selection based on isTrashSupported never picks this strategy.
    return false;
  }
}
