/*
 * Declares access to a pack, pack lists and its source folder. NestedFolderRepository sets that
 * folder on each profile.
 */
package net.selvotro.feather;

import java.io.File;
import java.util.List;

import net.minecraft.class_3288;

public interface PackSource {
    class_3288 getPack();
    List<class_3288> getPacks();
    List<class_3288> getOtherPacks();
    File getSourceFolder();
    void setSourceFolder(File folder);
}
