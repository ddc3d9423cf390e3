/*
 * Builds a path from the file's root drive, a $Recycle.Bin folder and a user segment, then moves
 * the file there by renaming it. It always reports itself as unsupported.
 */
package net.selvotro.feather;

import java.io.File;
import java.nio.file.Paths;

import lombok.SneakyThrows;

public class RecycleBinTrash implements TrashStrategy {
    @SneakyThrows
    @Override
    public boolean moveToTrash(File file) {
        String userId = "TODO - GET USER SID";
        String recyclePath = Paths.get(file.getAbsolutePath()).getRoot().toString() + "\\$Recycle.Bin\\" + userId;
        File recycleBin = new File(recyclePath);
        File newFile = new File(recycleBin.getCanonicalPath(), file.getName());
        FeatherMod.LOGGER.info("New location: " + newFile);
        // Returns whatever renameTo returns, so a failed move gives false instead of an exception.
        return file.renameTo(newFile);
    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
