package net.selvotro.feather;

import java.util.Set;

/**
 * Collects packs from folders.
 */
public interface PackCollector<E> {
    /**
     * Collects packs recursively from the folder node and puts them into the
     * set.
     *
     * @param folderNode The folder node containing packs.
     * @param set         The set to collect the packs from the folder node into.
     */
    void collectRecursive(
            PackFolderScanner.FolderNode folderNode,
            Set<E> set
    );

    /**
     * Collect packs from the folder node and puts them into the set.
     *
     * @param folderNode The folder node containing packs.
     * @param set         The set to collect the packs from the folder node into.
     */
    void collectSelf(
            PackFolderScanner.FolderNode folderNode,
            Set<E> set
    );
}
