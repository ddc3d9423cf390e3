/*
 * Lets an implementer store a folder path and return it later.
 */
package net.selvotro.feather;

import java.nio.file.Path;

public interface OriginFolderHolder {
    void setOriginFolder(Path path);
    Path getOriginFolder();
}
