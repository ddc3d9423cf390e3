/*
 * Moves a file by renaming it into a folder under $Recycle.Bin at the root of the file's drive.
 * isSupported always reports false.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import org.apache.logging.log4j.Logger;

public class WindowsRecycler implements FileAcceptor {
   private static final Logger logger = LoggerFactory2.createAllLevelLogger("FWindowsExeRecycler");

   @Override
   public boolean accepts(File file) throws IOException {
      String windowsUserSid = "TODO - GET USER SID";
      String path = Paths.get(file.getAbsolutePath()).getRoot().toString() + "\\$Recycle.Bin\\" + windowsUserSid;
      File bin = new File(path);
      File loc = new File(bin.getCanonicalPath(), file.getName());
      logger.info("New location: " + loc);
      // renameTo reports failure by returning false rather than throwing, and that boolean is what
      // accepts returns.
      return file.renameTo(loc);
   }

   @Override
   public boolean isSupported() {
      return false;
   }
}
