/*
 * Lets an object hold a folder Path that can be read and replaced.
 */
package net.selvotro.feather;

import java.nio.file.Path;

public interface OriginFolderHolder {

    Path getOriginFolder();
    void setOriginFolder(final Path originFolder);

}
