/*
 * Callbacks that receive a folder entry with the element set added or removed.
 */
package net.selvotro.feather;

import java.util.Set;

public interface SetListener2<E> {

    void onAdded(FolderWalker.FolderEntry entry, Set<E> elements);

    void onRemoved(FolderWalker.FolderEntry entry, Set<E> elements);

}
