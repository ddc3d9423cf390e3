/*
 * Moves a file to the trash through JNA's FileUtils, and needs a trash and a non-headless
 * environment.
 */
package net.selvotro.feather;

import com.sun.jna.platform.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class JnaTrash implements TrashStrategy {
    @Override
    public boolean moveToTrash(File file) {
        try {
            FileUtils.getInstance().moveToTrash(new File[]{file});
        } catch (IOException e) {
            // An I/O failure surfaces as an unchecked exception, so the method returns true
            // whenever it returns normally.
            throw new UncheckedIOException(e);
        }
        return true;
    }

    @Override
    public boolean isSupported() {
        return FileUtils.getInstance().hasTrash() && !DesktopEnvironment.isHeadlessEnvironment();
    }
}
