/*
 * Walks a folder tree depth-first. onAdded recurses into every subfolder before handling the
 * folder itself, and onRemoved is the step that adds a NestedFolderRepository for one folder's
 * path. Adding a tree therefore adds one source per folder, with the deepest folders first.
 */
package net.selvotro.feather;

import java.util.Set;

import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_5352;

/**
 * Adds a pack source for a folder and, recursively, for all of its subfolders.
 */
public class ResourcePackProvider implements SetListener2<class_3285> {

    @Override
    public void onAdded(
        FolderWalker.FolderEntry folder, Set<class_3285> sources
    ) {
        for (FolderWalker.FolderEntry subFolder : folder.getSubfolders()) {
            this.onAdded(subFolder, sources);
        }

        this.onRemoved(folder, sources);
    }

    @Override
    public void onRemoved(
        FolderWalker.FolderEntry folder,
        Set<class_3285> sources
    ) {
        sources.add(new NestedFolderRepository(
            folder.getPath(),
            class_3264.field_14188,
            class_5352.field_25347
        ));
    }

}
