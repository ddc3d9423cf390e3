/*
 * Sends a file to the platform trash through JNA's FileUtils and reports success unless that call
 * throws; it offers itself only where a trash exists and the system is not Windows.
 */
package net.selvotro.feather;

import com.sun.jna.platform.FileUtils;

import java.io.File;
import java.io.IOException;

public class JnaTrashRecycler implements FileRecycler {

    @Override
    public boolean recycle(File file) throws IOException {
        FileUtils.getInstance().moveToTrash(new File[]{file});
        return true;
    }

    @Override
    public boolean isAvailable() {
        return FileUtils.getInstance().hasTrash() && !Platform2.isWindows();
    }
}
