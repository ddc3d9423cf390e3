/*
 * Tries to recycle a file by renaming it into a folder under $Recycle.Bin at the root of the
 * file's drive, logging the target path and returning File.renameTo's result; it reports itself
 * unavailable.
 */
package net.selvotro.feather;

import java.io.File;
import java.nio.file.Paths;

import lombok.SneakyThrows;

import org.apache.logging.log4j.Logger;

public class WindowsRecycler implements FileRecycler {

    private static final Logger LOGGER = DevLog.getLogger("FWindowsExeRecycler");

    @Override
    @SneakyThrows
    public boolean recycle(File file) {
        // Target folder under the drive's recycle bin; the per-user SID folder is not resolved.
        String trashPath = Paths.get(file.getAbsolutePath()).getRoot().toString()
                + "\\$Recycle.Bin\\"
                + "TODO - GET USER SID";

        File recycleBin = new File(trashPath);
        // @SneakyThrows lets the IOException from getCanonicalPath escape without a throws clause.
        File newFile = new File(recycleBin.getCanonicalPath(), file.getName());

        LOGGER.info("New location: " + newFile);

        return file.renameTo(newFile);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
