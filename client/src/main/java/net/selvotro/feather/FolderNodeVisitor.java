/*
 * Visits a FolderNode, or its whole subtree, adding results into a set the caller supplies.
 */
package net.selvotro.feather;

import java.util.Set;

public interface FolderNodeVisitor<E> {
    void visitTree(PackFolderScanner.FolderNode node, Set<E> set);
    void visitNode(PackFolderScanner.FolderNode node, Set<E> set);
}
