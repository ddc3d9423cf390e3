/*
 * Walks a tree of folder nodes depth first and adds one FolderPackProvider per node to the shared
 * set. Each provider gets the same type and source values, whatever the folder's depth.
 */
package net.selvotro.feather;

import java.util.Set;

import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_5352;

public class PackCollector implements FolderVisitor<class_3285> {
    @Override
    public void onFolderFound(PackFolderScanner.FolderNode folder, Set<class_3285> packs) {
        for (PackFolderScanner.FolderNode child : folder.getChildren()) {
            onFolderFound(child, packs);
        }
        // The parent is added only after all of its descendants, which makes this a post-order
        // walk.
        onFolderVisited(folder, packs);
    }

    @Override
    public void onFolderVisited(PackFolderScanner.FolderNode folder, Set<class_3285> packs) {
        packs.add(new FolderPackProvider(folder.getFolder(), class_3264.field_14188, class_5352.field_25347));
    }
}
