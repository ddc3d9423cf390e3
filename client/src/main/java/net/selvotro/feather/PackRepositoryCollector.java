/*
 * Turns a scanned folder tree into one NestedFolderRepository per folder. The recursion visits
 * children before the node itself. For a tree root → a → b, the adds run in the order b, a, root.
 */
package net.selvotro.feather;

import java.util.Set;

import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_5352;

/**
 * Collects {@link class_3285} from a folder.
 */
public class PackRepositoryCollector
        implements PackCollector<class_3285> {
    @Override
    public void collectRecursive(final PackFolderScanner.FolderNode folderNode, final Set<class_3285> set) {
        for (PackFolderScanner.FolderNode child : folderNode.getChildren()) {
            this.collectRecursive(child, set);
        }

        this.collectSelf(folderNode, set);
    }

    @Override
    public void collectSelf(final PackFolderScanner.FolderNode folderNode, final Set<class_3285> set) {
        // Every repository gets the same pack type and pack source constants, whatever the folder
        // is.
        set.add(new NestedFolderRepository(
                folderNode.getFolder(),
                class_3264.field_14188,
                class_5352.field_25347
        ));
    }
}
