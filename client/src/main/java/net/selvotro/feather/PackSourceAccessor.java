/*
 * Gives access to a pack profile, pack lists and the source folder that FolderPackFinder sets on a
 * profile.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.List;

import net.minecraft.class_3288;

public interface PackSourceAccessor {

    class_3288 getPack();
    List<class_3288> getPacks();
    List<class_3288> getOtherPacks();
    File getSourceFolder();

    void setSourceFolder(final File sourceFolder);
}
