/*
 * Gates options-file access on location: a file qualifies only if its immediate parent directory
 * is named feather and the path itself is not a symbolic link, and output goes through an atomic
 * stream.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class OptionsFiles {

    private OptionsFiles() {
    }

    public static boolean isSafeOptionsFile(File optionsFile) {
        // A bare file name yields a null parent and is rejected.
        File parent = optionsFile.getParentFile();
        return parent != null && "feather".equals(parent.getName()) && !Files.isSymbolicLink(optionsFile.toPath());
    }

    public static void deleteSafely(File optionsFile) {
        if (!isSafeOptionsFile(optionsFile)) {
            return;
        }
        Path optionsPath = optionsFile.toPath();
        SafeFiles.read(optionsPath, SafeFiles::verifyNotEmpty);
    }

    public static FileOutputStream openOutputStream(File optionsFile) throws IOException {
        return new SafeFiles.AtomicFileOutputStream(optionsFile.toPath(), true);
    }
}
