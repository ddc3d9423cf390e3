/*
 * Common contract for moving a file to the trash, with a support check for each strategy.
 */
package net.selvotro.feather;

import java.io.File;

public interface TrashStrategy {
  /**
   * Holds one instance of each of the three implementations, in this order.
   */
  public static final TrashStrategy[] IMPLEMENTATIONS =
      new TrashStrategy[] {new DesktopTrash(), new NativeTrash(), new RecycleBinTrash()};

  public boolean moveToTrash(File path);

  public boolean isTrashSupported();
}
