/*
 * Disposes of a file by moving it to the platform trash through the JNA FileUtils singleton.
 */
package net.selvotro.feather;

import com.sun.jna.platform.FileUtils;

import java.io.File;
import java.io.IOException;

public class TrashFileDeleter implements FileAcceptor {

    @Override
    public boolean accepts(File file) throws IOException {
        FileUtils.getInstance().moveToTrash(new File[] { file });
        // True is reached only when moveToTrash did not throw; its IOException propagates to the
        // caller.
        return true;
    }

    @Override
    public boolean isSupported() {
        return FileUtils.getInstance().hasTrash();
    }
}
