/*
 * Turns a FolderNode tree into one FolderPackFinder per folder and collects them into a
 * caller-supplied set.
 */
package net.selvotro.feather;

import java.util.Set;

import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_5352;

public class PackCollectingVisitor implements FolderNodeVisitor<class_3285> {

    @Override
    public void visitTree(PackFolderScanner.FolderNode node, Set<class_3285> set) {
        // Iterate through all children
        for (PackFolderScanner.FolderNode childNode : node.getChildren()) {
            // Children are visited depth-first before their parent, so deeper folders are added
            // first.
            visitTree(childNode, set);
        }
        visitNode(node, set);
    }

    @Override
    public void visitNode(PackFolderScanner.FolderNode node, Set<class_3285> set) {
        // Each finder gets the node's folder and the same pack type and source constants, whatever
        // the folder.
        set.add(
                new FolderPackFinder(
                        node.getFolder(),
                        class_3264.field_14188,
                        class_5352.field_25347
                )
        );
    }
}
