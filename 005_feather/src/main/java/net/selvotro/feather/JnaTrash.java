package net.selvotro.feather;

import com.sun.jna.platform.FileUtils;

import java.io.File;

public class JnaTrash implements TrashStrategy {
    @Override
    public boolean moveToTrash(File file) {
        // Returns true once the call completes; a failure arrives as an exception, not as false.
        FileUtils.getInstance().moveToTrash(new File[]{file});
        return true;
    }

    @Override
    public boolean isSupported() {
        // Also requires a non-headless environment, not just a trash on the platform.
        return FileUtils.getInstance().hasTrash() && !DesktopEnvironment.isHeadlessEnvironment();
    }
}
